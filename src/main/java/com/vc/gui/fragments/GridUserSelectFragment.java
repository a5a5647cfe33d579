/*
 * Shows the conference participants as a grid of avatar tiles, plus a trailing add tile when the
 * local user owns the conference. createUI asks the conference manager for GridLayoutParams,
 * applies their alignment rule and padding, inflates their layout into the holder and wires the
 * inner UserGridAdapter; updateUIMode reruns it on the existing root. Tapping the add tile goes to
 * the host activity's GridUserSelectCallback. Tapping a user tile stores the peer in mDialogPeer
 * and opens a menu dialog, whose items onConfigureMenuDialog picks from ownership, moderator mode,
 * podium state and whether the peer is the local user. The chosen item is passed to the activity
 * as a ConferencePeerAction.
 */
package com.vc.gui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.data.gui.Margin;
import com.vc.gui.dialogs.MenuDialogFragment;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.observer.OnConferenceUiEventListener;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.tasks.DecodeAvatarRunnable;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

public class GridUserSelectFragment extends Fragment implements MenuDialogFragment.MenuDialogCallBack {
	private static final boolean PRINT_LOG = false;
	/**
	 * Implemented by the host activity; onAttach picks it up only if the activity implements it.
	 */
	public interface GridUserSelectCallback{
        void onAddUserClick(View v);
	}

	private static final String TAG = GridUserSelectFragment.class.getSimpleName();

	/**
	 * Applied only when the minimize spinner is unavailable; otherwise the inflated layout's own
	 * column setting stays.
	 */
	private static final int USER_GRID_DEFAULT_NUM_COLUMNS = 3;
    private GridView mGridView;

    /**
     * These ids become the menu item ids in onConfigureMenuDialog and are mapped back to
     * ConferencePeerAction values in its menu listener.
     */
    private static final int DIALOG_ACTION_CHAT = 0;
    private static final int DIALOG_ACTION_ADD_TO_CONTACTS = 1;
    private static final int DIALOG_ACTION_BLOCK_USER = 2;
    private static final int DIALOG_ACTION_REMOVE_FROM_CONFERENCE = 3;
    private static final int DIALOG_ACTION_INVITE_TO_PODIUM = 4;
    private static final int DIALOG_ACTION_REMOVE_FROM_PODIUM = 5;

    /**
     * Set when a user tile is tapped and read while the dialog is built and when an item is
     * chosen. It is cleared only after an action reaches an OnConferenceUiEventListener activity.
     */
    private PeerConference mDialogPeer;

	/**
	 * Set in onAttach and cleared in onDetach, so add-tile taps after detach are ignored.
	 */
	private GridUserSelectCallback mUserSelectCallback;

	private static final int MENU_DIALOG_ID_USER_SELECT = MenuDialogFragment.GRID_USER_DIALOG_ID;

	private static JniMethodConvention getJniManager(){
		return App.getManagers().getAppLogic().getJniManager();
	}

	public GridUserSelectFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// if for any reason we can't create user grid container, return a view without size
		RelativeLayout retLayout = new RelativeLayout(container.getContext());
		retLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
											       ViewGroup.LayoutParams.WRAP_CONTENT));
		createUI(inflater, retLayout);
		return retLayout;
	} 
	
	private void createUI(LayoutInflater inflater, ViewGroup container) {
		// The grid reference and old children are dropped first so createUI can run again on the
		// same holder from updateUIMode. If no grid params are returned, the holder stays empty.
		mGridView = null;
		container.removeAllViewsInLayout();
		// retrieve parameters from ConferenceManager
		GridLayoutParams params = getUserGridParams();
		if (params == null) {
			return;
		}
		final Margin margin = params.layoutMargin;
		
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
		// Only the bottom and right alignments are removed before the new rule is added, so
		// switching grid modes does not leave both applied.
		layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(params.alignRule);
		container.setLayoutParams(layoutParams);		
		container.setPadding(margin.left, margin.top, margin.right, margin.bottom);

		// recreate one
		final int layout = params.layout;
		final boolean canShowSpinner = App.getManagers().getAppLogic().getConferenceManager().isMinimizeUserGridAvailable();
		// With a root and attach set to true, inflate adds the layout to the container and returns
		// the container, so the lookups below search the new content.
		View gridContainer = inflater.inflate(layout, container);
		mGridView = (GridView) gridContainer.findViewById(R.id.grid);
		// The adapter also acts as the item-click and recycler listener, so tile taps and avatar
		// cleanup share its view-type logic.
		final UserGridAdapter adapter = new UserGridAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(adapter);
		mGridView.setRecyclerListener(adapter);
		// now we have to set up column count
		if (!canShowSpinner) {
			mGridView.setNumColumns(USER_GRID_DEFAULT_NUM_COLUMNS);
		}
		int spinnerButtonVisibiity = canShowSpinner ? View.VISIBLE : View.GONE;
		View conferenceSpinner = gridContainer.findViewById(R.id.btn_conference_spinner);
		conferenceSpinner.setVisibility(spinnerButtonVisibiity);
		updateUsers();
	}

    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Precondition: the last createUI must have received grid params, or mGridView is null here.
	 */
	public void updateUsers() {
		((UserGridAdapter) mGridView.getAdapter()).update();
	}
	
	/**
	 * Rebuilds the grid inside the current root view, for example after the grid type changes. It
	 * returns false when the fragment has no view yet.
	 */
	public boolean updateUIMode() {
		ViewGroup recreateHolder = (ViewGroup) this.getView();
		if (recreateHolder == null) {
			Log.e(TAG, "updateUIMode: root is null");
			return false;
		}
		Log.e(TAG, "updateUIMode:  root not null ");
		LayoutInflater factory = LayoutInflater.from(getActivity());
		createUI(factory, recreateHolder);
		return true;
	}
	
	private GridLayoutParams getUserGridParams() {
		return getConferenceManager().getUserGridParams();
	}
	
	private final class UserGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AbsListView.RecyclerListener {
		
		/**
		 * There are two tile kinds, user and add button. The GridView recycles views per kind, so
		 * a recycled user tile always carries a ViewHolder tag.
		 */
		private static final int ITEM_VIEW_COUNT = 2; 
		static final int ITEM_TYPE_USER = 0;
		static final int ITEM_TYPE_ADD_BUTTON = 1;
		
		/**
		 * Caps used when the grid is minimized in landscape or portrait.
		 */
		private static final int MINIMIZED_ITEM_COUNT_LAND = 3;
		private static final int MINIMIZED_ITEM_COUNT_PORT = 5;
		
		private final ArrayList<PeerConference> mUserList = new ArrayList<>();
		
		private final LayoutInflater inflater = LayoutInflater.from(getActivity());

	    /**
	     * Rebuilds the list from a fresh snapshot of the conference interlocutors and returns the
	     * number of users shown. When minimized and over the cap, only cap minus one users are
	     * kept. For example, in MIN_PORT 5 users show all 5, but 7 users give subList(0, 4), which
	     * is 4 users.
	     */
	    public int update() {
	        mUserList.clear(); 
	        List<PeerConference> conferenceUserList = MyProfile.getConferenceInterlocutors().getImageOfContacts();
            if (isUserGridMinimized()) {
                    if (conferenceUserList.size() <= getMinimizedItemCount()) {
						mUserList.addAll(conferenceUserList);
                    } else {
						mUserList.addAll(conferenceUserList.subList( 0,
                                                    getMinimizedItemCount() - 1));
                    }
	        } else {
				mUserList.addAll(conferenceUserList);
	        }
	        if (App.getConfig().isShowSocialSettingsStates) {
	        	Log.i(TAG, "update social networks adapter");
	        }
			notifyDataSetInvalidated();

			return mUserList.size();
		}
		
		/**
		 * Checked on every call, so a change of ownership shows up at the next count or view-type
		 * query.
		 */
		boolean isAddButtonVisible() {
			return getConferenceManager().isConferenceOwner();
		}

	    boolean isUserGridMinimized() {
			UserGridType type = getConferenceManager().getShowUserGridType();
		    return (type == UserGridType.MIN_LAND || type == UserGridType.MIN_PORT); 
		}
	    
	    int getMinimizedItemCount() {
	    	UserGridType type = getConferenceManager().getShowUserGridType();
	    	return (type == UserGridType.MIN_LAND) ? MINIMIZED_ITEM_COUNT_LAND : MINIMIZED_ITEM_COUNT_PORT;
	    }
		@Override
		public int getCount() {
			// With 4 users and the local user as owner, the count is 5.
			return isAddButtonVisible() ? mUserList.size() + 1 : mUserList.size();
		}

		@Override
		public Object getItem(int position) {
			final int type = getItemViewType(position);
			// The add tile has no data item, so null is returned for it.
			return ((type == ITEM_TYPE_USER) ? mUserList.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return ITEM_VIEW_COUNT;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The add tile is always the last position; in the 4-user owner example, position 4 is
			// the add tile and 0 to 3 are users.
			return isAddButtonVisible() ? (position == getCount() - 1 ?ITEM_TYPE_ADD_BUTTON : ITEM_TYPE_USER) : ITEM_TYPE_USER;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int itemType = getItemViewType(position);
			if (itemType == ITEM_TYPE_USER) {
				final View view;
				final ViewHolder holder;
				if (convertView == null) {
					view = inflater.inflate(R.layout.tc_rectangle_user_view, null);
					holder = new ViewHolder();
					holder.tvName = (TextView)view.findViewById(R.id.tv_name);
					holder.ivAvatar = (AvatarView) view.findViewById(R.id.iv_user_stub);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder)view.getTag();
				}

				// This guards against a position past the list, so the tile keeps its previous
				// contents rather than failing.
				if (mUserList.size() > position) {
					final PeerConference peerConference = mUserList.get(position);
					final String peer = peerConference.getPeerId();
					holder.tvName.setText(getJniManager().GetDisplayName(peer));
					holder.peerConference = peerConference;
					// The avatar is requested at the tab_height dimension in pixels; the stock
					// profile drawable is used when no bitmap comes back.
					int size = (int) App.getAppContext().getResources().getDimension(R.dimen.tab_height);
					Bitmap bitmap = DecodeAvatarRunnable.getAvatarByPeerIdInternal(peer, size, size, false);
					if (bitmap != null) {
						holder.ivAvatar.setImageBitmap(bitmap);
					} else {
						holder.ivAvatar.setImageResource(R.drawable.tc_avatar_user_profile);
					}
				}

				return view;
			}
			// The add tile keeps no per-item state, so a recycled view is returned as is.
			return convertView != null ? convertView : 
				(itemType == ITEM_TYPE_ADD_BUTTON ? inflater.inflate(R.layout.tc_rectangle_add_button_view, null) : null);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int type = getItemViewType(position);
			if (type == ITEM_TYPE_ADD_BUTTON) {
				if (mUserSelectCallback != null) {
					mUserSelectCallback.onAddUserClick(view);
				}
			} else {
				// User tiles are tagged with a ViewHolder, which implements PeerConferenceSource,
				// so the peer bound in getView is recovered here.
				Object tag = view.getTag();
				if (tag instanceof PeerConference.PeerConferenceSource) {
					PeerConference.PeerConferenceSource source = (PeerConference.PeerConferenceSource) tag;
					mDialogPeer = source.getPeerConference();
					if (mDialogPeer != null) {
						// The dialog's items come from onConfigureMenuDialog under this id, which
						// reads the mDialogPeer just stored.
						MenuDialogFragment.showMenuDialog(GridUserSelectFragment.this, MENU_DIALOG_ID_USER_SELECT, null);
					}
				}
			}
		}

		@Override
		public void onMovedToScrapHeap(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null) {
				AvatarView avatarView = holder.getAvatarView();
				if (avatarView != null) {
					avatarView.broadcastsOff();
				}
			}
		}
	}

	@Override
	public void onDetach() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onDetach();
		mUserSelectCallback = null;
	}

	@Override
	public void onAttach(Activity activity) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onAttach(activity);
		if (activity instanceof GridUserSelectCallback) {
			mUserSelectCallback = (GridUserSelectCallback) activity;
		}
	}

	@Override
	public MenuDialogFragment.MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args) {
		// When mDialogPeer is null the case falls through to default, and null is returned.
		switch (dialogId) {
			case MENU_DIALOG_ID_USER_SELECT:
				if (mDialogPeer != null) {
					boolean isOwner = getConferenceManager().isConferenceOwner();
					boolean isModerator = getConferenceManager().getCurrentJniConferenceType() == ConferenceType.ROLE;
					String peer = mDialogPeer.getPeerId();
					MenuDialogFragment.MenuDialogConfiguration configuration = new MenuDialogFragment.MenuDialogConfiguration();
					configuration.setTitle("");
					// For the local user, the chat item is labeled as group chat.
					if(peer.equalsIgnoreCase(MyProfile.getMyId())){
						configuration.addMenuItem(DIALOG_ACTION_CHAT, R.string.group_chat, R.drawable.tc_im_btn_chat_dialog);
					}else{
						configuration.addMenuItem(DIALOG_ACTION_CHAT, R.string.chat, R.drawable.tc_im_btn_chat_dialog);
					}
					// Add-to-contacts appears only for other users not already in the address
					// book. Blocking appears only for other users not already in the ban list.
					if (!peer.equalsIgnoreCase(MyProfile.getMyId()) && !MyProfile.getContacts().isPeerInAb(peer)) {
						configuration.addMenuItem(DIALOG_ACTION_ADD_TO_CONTACTS, R.string.add_contact, R.drawable.tc_im_btn_add_contact_dialog);
					}
					if (!peer.equalsIgnoreCase(MyProfile.getMyId()) && !App.getManagers().getAppLogic().getJniManager().IsInBanListWithLog(peer)) {
						configuration.addMenuItem(DIALOG_ACTION_BLOCK_USER, R.string.chat_block_user, R.drawable.tc_im_btn_user_block_dialog);
					}
					// For the owner, the remove item ends the conference when it targets
					// themselves.
					if (isOwner) {
						if(peer.equalsIgnoreCase(MyProfile.getMyId())){
							configuration.addMenuItem(DIALOG_ACTION_REMOVE_FROM_CONFERENCE, R.string.finish_conference, R.drawable.tc_im_btn_delete_contact_dialog);
						}else{
							configuration.addMenuItem(DIALOG_ACTION_REMOVE_FROM_CONFERENCE, R.string.remove_from_the_conference, R.drawable.tc_im_btn_delete_contact_dialog);
						}
					}
					// Moderator mode means the conference type is ROLE. Because isOnPodium decides
					// between the two blocks, an owner in this mode gets exactly one podium item.
					if (isModerator && isOwner && !isOnPodium(mDialogPeer)) {
						if(peer.equalsIgnoreCase(MyProfile.getMyId())){
							configuration.addMenuItem(DIALOG_ACTION_INVITE_TO_PODIUM, R.string.go_to_the_podium, R.drawable.tc_im_button_add_podium);
						}else{
							configuration.addMenuItem(DIALOG_ACTION_INVITE_TO_PODIUM, R.string.invite_to_the_podium, R.drawable.tc_im_button_add_podium);
						}
					}
					if (isModerator && isOwner && isOnPodium(mDialogPeer)) {
						if(peer.equalsIgnoreCase(MyProfile.getMyId())){
							configuration.addMenuItem(DIALOG_ACTION_REMOVE_FROM_PODIUM, R.string.leave_the_podium, R.drawable.tc_im_button_del_podium);
						}else{
							configuration.addMenuItem(DIALOG_ACTION_REMOVE_FROM_PODIUM, R.string.remove_from_the_podium, R.drawable.tc_im_button_del_podium);
						}
					}
					// Choices are dispatched only when the activity implements
					// OnConferenceUiEventListener. Otherwise the choice is dropped and mDialogPeer
					// is kept.
					configuration.setMenuListener((which) -> {
						FragmentActivity activity = getActivity();
						if ( activity instanceof OnConferenceUiEventListener) {
							OnConferenceUiEventListener listener = (OnConferenceUiEventListener) activity;
							switch (which) {
								case DIALOG_ACTION_CHAT:
									listener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.CHAT);
									break;
								case DIALOG_ACTION_ADD_TO_CONTACTS:
									listener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.ADD_TO_AB);
									break;
								case DIALOG_ACTION_BLOCK_USER:
									listener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.BAN);
									break;
								case DIALOG_ACTION_REMOVE_FROM_CONFERENCE:
									listener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.KICK);
									break;
								case DIALOG_ACTION_INVITE_TO_PODIUM:
									listener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.INVITE_TO_PODIUM);
									break;
								case DIALOG_ACTION_REMOVE_FROM_PODIUM:
									listener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.REMOVE_FROM_PODIUM);
									break;
							}
							mDialogPeer = null;
						}
					});
					return configuration;
				}
			default:
				return null;
		}
	}
	/**
	 * For the local user who owns the conference and is the leader, podium state comes from the
	 * conference manager. For every other peer it comes from the peer's own flag.
	 */
	private boolean isOnPodium(PeerConference peerConference) {
		if (peerConference.isLeader()  && getConferenceManager().isConferenceOwner() && peerConference.getPeerId().equalsIgnoreCase(MyProfile.getMyId()))
			return getConferenceManager().isConferenceOwnerOnPodium();

		return peerConference.isOnPodium();
	}
	/**
	 * Stored as the user tile's tag so clicks and recycling can reach the bound peer and avatar
	 * view. peerConference is rebound on each getView.
	 */
	private static final class ViewHolder implements PeerConference.PeerConferenceSource {
		private TextView tvName;
		private AvatarView ivAvatar;
		public PeerConference peerConference;
		
		@Override
		public PeerConference getPeerConference() { return this.peerConference; }

		public AvatarView getAvatarView() {
			return ivAvatar;
		}
	}
	
}
