package com.ixdedex.flytalk.model

/**
 * One tile of the group call grid: a party of the invite, found by its Zego user id. viewState 0
 * waits for the party's stream, 1 offers to add a video friend, 2 shows streamId.
 */
class GroupLiveUser {
    var zegoId: String = ""
    var nickName: String? = null
    var account: String? = null
    var viewState: Int = 0
    var streamId: String = ""
}
