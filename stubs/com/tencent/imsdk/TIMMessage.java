package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): a message: its elements, and whether this client sent it. */
public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private boolean self;

    public TIMMessage() {
    }

    public boolean isSelf() {
        return self;
    }

    public long getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    /**
     * 0 when added, 1 for no element.
     */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    void setSelf(boolean self) {
        this.self = self;
    }

    /**
     * The copy the receiving client gets.
     */
    TIMMessage received() {
        TIMMessage copy = new TIMMessage();
        copy.elements.addAll(elements);
        return copy;
    }
}
