/*
 * Holds one contact row's views: name, id, avatar, status icon and background container. initView
 * fills them from the JNI manager for a peer id and stores the adapter's listener. It also sets
 * the holder as the item view's tag, so the adapter's listeners can get the holder back from the
 * clicked view. Highlighting swaps the container's background color.
 */
package com.vc.gui.logic.listview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.app.App;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.ContactHolder;
import com.vc.interfaces.observer.OnRecyclerViewItemClickListener;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.tasks.DecodeAvatarRunnable;
import com.vc.videochat.R;

public class AddUserViewHolder extends RecyclerView.ViewHolder implements ContactHolder  {

    private String peerId;

    private AvatarView ivAvatar;
    private ImageView ivStatus;
    private TextView tvName;
    private TextView tvContactId;
    private RelativeLayout root;
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;

    public AddUserViewHolder(View itemView) {
        super(itemView);
        tvName = (TextView) itemView.findViewById(R.id.tv_contact_name);
        tvContactId = (TextView) itemView.findViewById(R.id.tv_contact_id);
        ivAvatar = (AvatarView) itemView.findViewById(R.id.iv_avatar);
        ivStatus = (ImageView) itemView.findViewById(R.id.iv_status);
        root = (RelativeLayout) itemView.findViewById(R.id.container);
    }

    public void initView(String peerId, OnRecyclerViewItemClickListener itemClickListener) {

        // Name, displayed id and status come from the JNI manager, and the raw peerId is kept for
        // getContactId.
        setName(getJniManager().GetDisplayName(peerId));
        tvContactId.setText(getJniManager().GetPeerId(peerId));
        setPeerId(peerId);
        // The adapter builds rows only from online peers, so the online flag is fixed to true.
        setStatusImg(getJniManager().GetStatus(peerId, false), true);

        mOnRecyclerViewItemClickListener = itemClickListener;
        // Rebinding replaces the listener, so a recycled holder forwards clicks to the current
        // adapter behavior.
        itemView.setOnClickListener(this.itemClickListener);
        // The full-screen adapter listener casts this tag back to AddUserViewHolder to read the id
        // and change the highlight.
        itemView.setTag(this);

    }

    private JniMethodConvention getJniManager() {

        return App.getManagers().getAppLogic().getJniManager();
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
        Resources res = App.getAppContext().getResources();
        // getDimension returns pixels as a float, truncated here; the avatar is decoded as a
        // square of that size.
        int size = (int) res.getDimension(R.dimen.tab_height);
        Bitmap bitmap = DecodeAvatarRunnable.getAvatarByPeerIdInternal(peerId, size, size, false);

        if (bitmap != null) {
            ivAvatar.setImageBitmap(bitmap);
        } else {
            // When decoding yields no bitmap, the default profile drawable is shown.
            ivAvatar.setImageResource(R.drawable.tc_avatar_user_profile);
        }
    }

    public void setStatusImg(int status, boolean isOnline) {

        int imgId = App.getGuiHelper()
                .getContactResources()
                .getStatusResId(status, isOnline);

        ivStatus.setImageResource(imgId);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter position is passed as the index, so it refers to the row currently
            // shown, and the view's hash code is passed as the id.
            mOnRecyclerViewItemClickListener.onItemClicked(v, getAdapterPosition(), v.hashCode());
        }
    };

    @Override
    public String getContactId() {
        return this.peerId;
    }





    @Override
    public void hideContactMenu() {

    }

    @Override
    public boolean isContactMenuVisible() {
        return false;
    }

    @Override
    public void showContactMenu() {
    }

    @Override
    public int getViewType() {
        // The small-screen listener acts only on this type.
        return 0;
    }
    public void hightLightItem() {
        root.setBackgroundColor(App.getAppContext().getResources().getColor(R.color.TabPressedColor));
    }

    public void unHightLightItem() {
        // Fully transparent, so the parent's background shows through.
        root.setBackgroundColor(0x00000000);
    }
}
