/*
 * Shows a frameless, dimmed menu dialog whose buttons, title and optional peer avatar come from a
 * MenuDialogConfiguration. The static showMenuDialog methods store a numeric dialog id and an
 * optional caller Bundle in the fragment arguments. When the dialog is launched from a fragment,
 * that fragment is set as the target. On each view creation the dialog asks the target fragment,
 * or otherwise the host activity, for a configuration through MenuDialogCallBack, passing that id
 * and Bundle. It then builds a row of equal-width buttons and styles the window. A click reports
 * the button's id to the configuration's listener and dismisses the dialog.
 */
package com.vc.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vc.app.App;
import com.vc.gui.views.AvatarView;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.ViewUtils;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Dialog for displaying menu with configurable items
 */

public class MenuDialogFragment extends DialogFragment {
    /**
     * In Android TV mode, the button with this id is the only one that receives
     * mButtonsOnFocusChangeListener.
     */
    public static final int DIALOG_BUTTON_OK = 501;
    public static final int GRID_USER_DIALOG_ID = 13;
    public static final int MSG_MENU_DIALOG_ID = 14;
    /**
     * Returned by getDialogId only when the fragment has no arguments at all.
     */
    private static final int INVALID_DIALOG_ID = -1;
    private static final int CUSTOM_DIALOG_ID = 10;
    /**
     * The caller's Bundle is nested under this key rather than merged, so its keys cannot clash
     * with DIALOG_ID_EXTRA.
     */
    private static final String ARGS_EXTRA = "ARGS_EXTRA";
    private static final String DIALOG_ID_EXTRA = "DIALOG_ID_EXTRA";

    /**
     * Key inside the configuration's extras; it is written by setPeerId and read by proceedExtras.
     */
    private static final String MENU_EXTRA_PEER_ID = "MENU_EXTRA_PEER_ID";

    private LinearLayout mButtonsContainer;
    private View mButtonsSeparator;
    /**
     * Every helper called from onCreateView dereferences this field, so it must be assigned before
     * them.
     */
    private MenuDialogConfiguration mConfig;
    private AvatarView mDialogTitleIcon;

    /**
     * Not assigned in this class; it is attached only to the DIALOG_BUTTON_OK button, and only in
     * TV mode.
     */
    protected View.OnFocusChangeListener mButtonsOnFocusChangeListener;

    /**
     * Returns null for a null or finishing activity. No target fragment is set, so the
     * configuration comes from the activity.
     */
    public static DialogFragment showMenuDialog(FragmentActivity activity,
                                                int dialogId, Bundle args) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return showMenuDialog(activity.getSupportFragmentManager(), dialogId, args, null);
    }

    /**
     * Sets the fragment as target so that it, not the activity, supplies the configuration.
     * Returns null when the fragment is null.
     */
    public static DialogFragment showMenuDialog(Fragment fragment,
                                                int dialogId, Bundle args) {
        if (null != fragment) {
            return showMenuDialog(fragment.getFragmentManager(), dialogId, args, fragment);
        }
        return null;
    }

    private static DialogFragment showMenuDialog(FragmentManager fm,
                                                 int dialogId, Bundle args, Fragment menuItemCallbackFragment) {
        if (null != fm) {
            MenuDialogFragment dialog = new MenuDialogFragment();

            Bundle _args = new Bundle();
            _args.putInt(DIALOG_ID_EXTRA, dialogId);
            // With null args the key stays absent, and getDialogArgs later hands null to the
            // callback.
            if (null != args) {
                _args.putBundle(ARGS_EXTRA, args);
            }
            dialog.setArguments(_args);
            if (null != menuItemCallbackFragment) {
                dialog.setTargetFragment(menuItemCallbackFragment, 0);
            }
            // The transaction tag embeds the id; for example, GRID_USER_DIALOG_ID gives
            // "menu_dialog_13".
            dialog.show(fm.beginTransaction(), "menu_dialog_" + dialogId);
            return dialog;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the standard dialog frame, so the inflated layout and the window attributes set
        // later define the look; theme 0 keeps the default theme.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The configuration and its listener are not kept in the arguments. They are rebuilt from
        // the callback on every view creation, including after recreation, using the retained id
        // and args.
        mConfig = initDialogConfiguration();
        // This is reached when there is no suitable callback or the callback returns null. The id
        // in the message is -1 only if the arguments are missing.
        if (mConfig == null)
            throw new IllegalStateException("No configuration for menu dialog id=" + getDialogId());

        View rootLayout = inflater.inflate(R.layout.tc_menu_dialog, container, false);
        TextView titleView = (TextView) rootLayout.findViewById(R.id.menuDialogTitle);
        titleView.setText(mConfig.mTitle);

        TextView secondTitleView = rootLayout.findViewById(R.id.menuDialogSmallTitle);
        secondTitleView.setVisibility(View.GONE);

        View dialogHeader = rootLayout.findViewById(R.id.menuDialogHeader);
        // An empty or null title hides the whole header; proceedExtras then also skips the avatar.
        if (isNoHeader()) {
            dialogHeader.setVisibility(View.GONE);
        }
        mDialogTitleIcon = (AvatarView) rootLayout.findViewById(R.id.menuDialogTitleIcon);

        // The cast relies on the title's parent being a RelativeLayout in the layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(params);

        mButtonsContainer = (LinearLayout) rootLayout.findViewById(R.id.buttonsContainer);
        mButtonsSeparator = rootLayout.findViewById(R.id.buttonSeparator);

        // Both helpers read mConfig and the views looked up above, so they must run after those
        // assignments.
        setupDialogButtons();
        proceedExtras();

        setupDialogWindow();
        return rootLayout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    /**
     * A target fragment takes precedence. If a target is set but does not implement
     * MenuDialogCallBack, the activity is not consulted and null is returned.
     */
    protected MenuDialogConfiguration initDialogConfiguration() {
        MenuDialogConfiguration config = null;
        Fragment targetFragment = getTargetFragment();
        if (null != targetFragment) {
            if (targetFragment instanceof MenuDialogCallBack) {
                config = ((MenuDialogCallBack) targetFragment).onConfigureMenuDialog(getDialogId(), getDialogArgs());
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof MenuDialogCallBack) {
                config = ((MenuDialogCallBack) activity).onConfigureMenuDialog(getDialogId(), getDialogArgs());
            }
        }

        return config;
    }

    private int getDialogId() {
        Bundle args = getArguments();
        if (null != args) {
            // If the arguments exist but lack the key, getInt yields 0, not INVALID_DIALOG_ID.
            return args.getInt(DIALOG_ID_EXTRA);
        }
        return INVALID_DIALOG_ID;
    }

    private Bundle getDialogArgs() {
        Bundle args = getArguments();
        if (null != args) {
            return args.getBundle(ARGS_EXTRA);
        }
        return null;
    }

    private void setupDialogButtons() {
        // Configured buttons come first and items are appended after them. For example, one button
        // and two items give three buttons in that order. The list is copied, so
        // mConfig.mMenuButtons itself is not modified.
        List<MenuDialogButton> buttons = new ArrayList<>(mConfig.mMenuButtons);
        for (MenuDialogItem item : mConfig.mItems) {
            buttons.add(new MenuDialogButton(item.mId, item.mTextResId, item.mIconResId));
        }
        // With no entries, the separator and container visibility are left as inflated and nothing
        // is added.
        if (buttons.size() > 0) {
            mButtonsSeparator.setVisibility(View.VISIBLE);
            mButtonsContainer.setVisibility(View.VISIBLE);
            addDialogButtons(buttons);
        }
    }

    private void addDialogButtons(List<MenuDialogButton> buttons) {
        for (MenuDialogButton buttonData : buttons) {
            Button dialogButton = new Button(getActivity());
            // A text resource id of 0 means the button is left without text.
            if (buttonData.getTextResId() != 0) {
                dialogButton.setText(getResources().getString(buttonData.getTextResId()));
            }
            // The icon goes in the top slot, above the text; 0 means no icon.
            dialogButton.setCompoundDrawablesWithIntrinsicBounds(0, buttonData.mIconResId, 0, 0);
            // The click listener reads this tag to recover which entry was pressed.
            dialogButton.setTag(buttonData);
            if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
                dialogButton.setFocusable(true);
                dialogButton.setClickable(true);
            }
            dialogButton.setOnClickListener(mButtonClickListener);
            dialogButton.setTextColor(ContextCompat.getColor(dialogButton.getContext(), R.color.TextWhiteColor));
            // The single-argument setTextSize uses scaled pixels, so this is 20sp.
            dialogButton.setTextSize(20);
            // Clears any transformation the button style applies, such as all-caps, so the text
            // shows as written.
            dialogButton.setTransformationMethod(null);

            // Each button gets its own selector instance, so drawable state is not shared between
            // buttons.
            ViewUtils.setBackground(dialogButton, getDialogItemSelector());

            // Zero width with weight 1 gives each button an equal share of the container's length.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (ConfigurationHelper.isAndroidTvMode(App.getAppContext()) && buttonData.getId() == DIALOG_BUTTON_OK) {
                dialogButton.setOnFocusChangeListener(mButtonsOnFocusChangeListener);
            }
            mButtonsContainer.addView(dialogButton, layoutParams);
        }
    }

    private void setupDialogWindow() {
        Dialog dialog = getDialog();
        if (null != dialog) {
            // Touching outside the dialog cancels it.
            dialog.setCanceledOnTouchOutside(true);
            // requireNonNull throws at once if the dialog has no window, instead of failing later
            // on getAttributes.
            Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            //This is important to make dialog's background dimmed
            Objects.requireNonNull(getDialog().getWindow()).addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // The attributes are read, changed, and written back, because changes only take effect
            // through setAttributes.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Dim ranges from 0 (none) to 1 (opaque); 0.5 darkens the content behind the dialog by
            // half.
            params.dimAmount = 0.5f;
            params.windowAnimations = R.style.MenuDialogAnimation;
            dialog.getWindow().setAttributes(params);
        }
    }

    private void proceedExtras() {
        // The avatar is shown only when extras exist, the header is visible, and the peer id is
        // non-empty.
        if (mConfig.mExtras != null && !isNoHeader()) {
            String peerId = mConfig.mExtras.getString(MENU_EXTRA_PEER_ID);
            if (peerId != null && !peerId.isEmpty()) {
                mDialogTitleIcon.setPeerId(peerId);
                mDialogTitleIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A value set here is replaced when onCreateView assigns the result of
     * initDialogConfiguration.
     */
    protected void setBuilder(MenuDialogConfiguration builder) {
        mConfig = builder;
    }

    /**
     * The listener runs before dismissal; with no listener, the click only dismisses the dialog.
     */
    protected void menuButtonClicked(MenuDialogButton menuButton) {
        if (mConfig.mListener != null) {
            mConfig.mListener.onMenuButtonClick(menuButton.getId());
        }
        dismiss();
    }

    private boolean isNoHeader() {
        return TextUtils.isEmpty(mConfig.mTitle);
    }

    private final View.OnClickListener mButtonClickListener = v -> {
        MenuDialogButton button = (MenuDialogButton) v.getTag();
        // A view without a MenuDialogButton tag is ignored.
        if (null != button) {
            menuButtonClicked(button);
        }
    };

    private Drawable getDialogGradientDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // Corner radius for dialog's right-bottom or left-bottom corner
        float cornerRadius = MeasurementsHelper.getDimension(R.dimen.menu_dialog_corners_radius);
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // two bottom corners are rounded.
        drawable.setCornerRadii(new float[]{0, 0, 0, 0,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        return drawable;
    }

    private Drawable getDialogItemSelector() {
        StateListDrawable drawable = new StateListDrawable();

        Drawable selected = getDialogGradientDrawable(ContextCompat.getColor(App.getAppContext(),
                R.color.MainPressedColor));

        Drawable normal = getDialogGradientDrawable(ContextCompat.getColor(App.getAppContext(),
                R.color.MainMenuColor));

        // A StateListDrawable uses the first entry that matches, so selected, pressed and focused
        // all show the pressed color. The wildcard must stay last as the fallback; a focused
        // button in TV mode matches the third entry.
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{android.R.attr.state_pressed}, selected);
        drawable.addState(new int[]{android.R.attr.state_focused}, selected);
        drawable.addState(StateSet.WILD_CARD, normal);
        // Fades out the previous state's drawable over the platform's short animation time, but
        // only when OsVersionInfo.hasHoneycomb() returns true.
        if (OsVersionInfo.hasHoneycomb()) {
            drawable.setExitFadeDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
        return drawable;
    }

    /**
     * Class for setting dialog items config
     */
    public static class MenuDialogConfiguration {
        /**
         * Items are converted to buttons after mMenuButtons, keeping their id, text and icon.
         */
        public final List<MenuDialogItem> mItems = new ArrayList<>();
        private final List<MenuDialogButton> mMenuButtons = new ArrayList<>();
        private String mTitle;
        private MenuDialogListener mListener;
        /**
         * Null until setPeerId creates it; while null, no avatar is shown.
         */
        private Bundle mExtras;

        /**
         * Each setter returns this, so calls can be chained, for example new
         * MenuDialogConfiguration().setTitle(t).addMenuItem(1, r, 0).
         */
        public MenuDialogConfiguration addMenuItem(int id, int textResId, int icon) {
            mItems.add(new MenuDialogItem(id, textResId, icon));
            return this;
        }

        public MenuDialogConfiguration setTitle(String title) {
            mTitle = title;
            return this;
        }

        public MenuDialogConfiguration setMenuListener(MenuDialogListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The bundle is created on the first call; later calls overwrite the same key.
         */
        public MenuDialogConfiguration setPeerId(String peerId) {
            if (null == mExtras) {
                mExtras = new Bundle();
            }
            mExtras.putString(MENU_EXTRA_PEER_ID, peerId);
            return this;
        }
    }

    /**
     * Only id, text and icon are copied into the generated button; mFlags is not carried over.
     */
    public static class MenuDialogItem {
        private int mId;
        private final int mTextResId;
        private final int mIconResId;
        private int mFlags;

        MenuDialogItem(int id, int textResId, int iconRes) {
            mId = id;
            mTextResId = textResId;
            mIconResId = iconRes;
        }

        public int getId() {
            return mId;
        }

        public int getFlags() {
            return mFlags;
        }

        public void setFlags(int mFlags) {
            this.mFlags = mFlags;
        }
    }

    public static class MenuDialogButton {
        private final int mId;
        private final int mTextResId;
        private int mIconResId;

        /**
         * The icon stays 0 here, so buttons made with this constructor have no top drawable.
         */
        public MenuDialogButton(int id, int textResId) {
            mId = id;
            mTextResId = textResId;
        }

        MenuDialogButton(int id, int textResId, int iconResId) {
            this(id, textResId);
            mIconResId = iconResId;
        }

        public int getId() {
            return mId;
        }

        int getTextResId() {
            return mTextResId;
        }
    }

    /**
     * Implemented by the target fragment or, when there is none, the host activity. Returning null
     * makes onCreateView throw IllegalStateException.
     */
    public interface MenuDialogCallBack {
        MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args);
    }

    /**
     * Receives the id of the clicked button just before the dialog dismisses itself.
     */
    public interface MenuDialogListener {
        void onMenuButtonClick(int id);
    }
}
