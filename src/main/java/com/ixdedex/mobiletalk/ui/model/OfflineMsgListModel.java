/*
 * Groups three lists from one offline-message result: typed NoOpenMsgNumBean entries plus two
 * untyped lists whose element types are not fixed here. All fields start null and are replaced
 * wholesale by the setters, so the getters return the stored list objects themselves.
 */
package com.ixdedex.mobiletalk.ui.model;

import com.ixdedex.core.base.PlaceholderHolder;
import com.ixdedex.core.manager.message.GeneralMessage;

import java.util.List;

public class OfflineMsgListModel extends PlaceholderHolder {

    private List<NoOpenMsgNumBean> noOpenMsgNum;
    /**
     * List<?> lets any element type be stored, so callers must know or check what the elements are
     * before casting them.
     */
    private List<?> sysMsg;
    private List<?> resMsg;

    public List<?> getResMsg() {
        return resMsg;
    }

    public void setResMsg(List<?> resMsg) {
        this.resMsg = resMsg;
    }

    public List<NoOpenMsgNumBean> getNoOpenMsgNum() {
        return noOpenMsgNum;
    }

    public void setNoOpenMsgNum(List<NoOpenMsgNumBean> noOpenMsgNum) {
        this.noOpenMsgNum = noOpenMsgNum;
    }

    public List<?> getSysMsg() {
        return sysMsg;
    }

    public void setSysMsg(List<?> sysMsg) {
        this.sysMsg = sysMsg;
    }

    /**
     * Static nested, so entries can be created without an enclosing OfflineMsgListModel.
     */
    public static class NoOpenMsgNumBean {
        private String account;
        private int num;
        private GeneralMessage msg;


        public GeneralMessage getMsg() {
            return msg;
        }

        public void setMsg(GeneralMessage msg) {
            this.msg = msg;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
