/*
 * Shows a list of GroupLiveUser entries as a grid of ZegoLiveGroupView tiles, each half the screen
 * width and half of the screen height less 168dp. On bind, each tile shows its user's viewState,
 * and only state 2 attaches video: the local user's texture gets the room preview, and any other
 * user gets playback of their stream. Callers change a user's stream id and state through
 * updataViewState, which finds the user's row and posts a redraw of it to the UI thread.
 * stopAllPlayStream stops playback for every listed user with a non-empty stream id.
 */
package com.ixdedex.mobiletalk.ui.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.ixdedex.mobiletalk.util.DeviceUtils
import com.ixdedex.flytalk.model.GroupLiveUser
import com.ixdedex.mobiletalk.constants.AccountInfo
import com.ixdedex.mobiletalk.manager.ZegoApiManager
import com.ixdedex.mobiletalk.ui.widget.ZegoLiveGroupView
import com.ixdedex.mobiletalk.util.ResourceUtils
import java.lang.ref.SoftReference

class ZegoGroupLiveAdapter(activty: Activity, zegoUserList: ArrayList<GroupLiveUser>) : RecyclerView.Adapter<ZegoGroupLiveAdapter.ZegoGroupLiveViewHolder>() {
    private var width: Int = DeviceUtils.getScreenWidth()
    private var height: Int
    /**
     * The activity is held softly so it can still be reclaimed, and notifyRefreshUI skips the
     * refresh once get() returns null.
     */
    private var mParentReference: SoftReference<Activity>
    var mZegoUserList: ArrayList<GroupLiveUser>
    private var onItemClickListener: OnItemClickListener? = null

    init {
        // For example, on a 1920px-tall screen where 168dp is 504px, this gives 1416, so each tile
        // is 708px tall.
        this.height = DeviceUtils.getScreenHeight() - ResourceUtils.dp2px(168)
        this.mParentReference = SoftReference<Activity>(activty)
        mZegoUserList = zegoUserList
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }

    inner class ZegoGroupLiveViewHolder(itemView: ZegoLiveGroupView) : RecyclerView.ViewHolder(itemView) {
        val zegoLiveGroupView: ZegoLiveGroupView = itemView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZegoGroupLiveViewHolder {
        val view = ZegoLiveGroupView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(width / 2, height / 2)
        return ZegoGroupLiveViewHolder(view)
    }


    override fun onBindViewHolder(holder: ZegoGroupLiveViewHolder, position: Int) {
        val view = holder.zegoLiveGroupView
        val mZegoUser = mZegoUserList[position]
        view.setState(mZegoUser.viewState)
        // Only users that are streaming get a video view
        if (mZegoUser.viewState != 2) {
            return
        }
        val room = ZegoApiManager.getInstance().liveRoom
        val user = mZegoUserList[position]
        // The listener captures the position that was bound, so the callback reports that index.
        view.setOnClickListener { v ->
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(v, position)
            }
        }

        // The local user is shown through the preview, everyone else through playback
        if (TextUtils.equals(user.zegoId, AccountInfo.getInstance().zegoid) && !user.streamId.isNullOrEmpty()) {
            room.setPreviewView(view.getTextureView())
            room.setPreviewViewMode(1)
        } else if (!user.streamId.isNullOrEmpty()) {
            room.updatePlayView(user.streamId, view.getTextureView())
            room.setViewMode(1, user.streamId)
        }
    }

    override fun getItemCount(): Int {
        return mZegoUserList.size
    }

    @Synchronized
    private fun updataViewState(position: Int, viewState: Int) {
        if (position == INVALID) {
            return
        }
        notifyRefreshUI(position)
    }

    @Synchronized
    fun updataViewState(zegoUserId: String, streamId: String, viewState: Int): Boolean {
        if (zegoUserId.isBlank()) {
            return false
        }
        val position = findUserPosition(zegoUserId)
        if (position == INVALID) {
            return false
        }
        if (streamId.isNotBlank()) {
            mZegoUserList[position].streamId = streamId
        }
        mZegoUserList[position].viewState = viewState
        updataViewState(position, viewState)
        return true
    }

    @Synchronized
    fun stopAllPlayStream() {
        val room = ZegoApiManager.getInstance().liveRoom
        for (mZegoUser in mZegoUserList) {
            if (mZegoUser.streamId.isNotEmpty()) {
                room.stopPlayingStream(mZegoUser.streamId)
            }
        }
    }

    @Synchronized
    private fun findUserPosition(zegoUserId: String): Int {
        var i = 0
        var index = INVALID
        for (mZegoUser in mZegoUserList) {
            if (TextUtils.equals(zegoUserId, mZegoUser.zegoId)) {
                index = i
                break
            }
            i++
        }
        return index
    }

    private fun notifyRefreshUI(position: Int) {
        if (this.mParentReference.get() == null) {
            return
        }
        val activity = this.mParentReference.get()!!
        // Posting to the content view runs notifyItemChanged on the main thread even when this is
        // called from another thread. The isFinishing check drops the update while the activity is
        // closing.
        activity.findViewById<View>(android.R.id.content).post {
            if (!activity.isFinishing) {
                notifyItemChanged(position)
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    companion object {
        val INVALID = -1
    }
}
