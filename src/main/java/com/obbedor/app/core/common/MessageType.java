/*
 * Message kinds, each with a fixed int code, plus a reverse lookup from code to constant.
 */
package com.obbedor.app.core.common;

import java.util.HashMap;
import java.util.Map;

public enum MessageType {

    ERROR_TIMEOUT(1),
    ERROR_NO_NETWORK(2),
    CLOSE_PROGRESS_BAR(3),
    SHOW_PROGRESS_BAR(4),
    ERROR_NETWORK(7),
    ERROR_INTERNAL(8),
    SHOW_DIALOG(13),
    SUCCEED(14),
    FAIL(15),
    LOGIN_TIMEOUT(16),
    SOB_CHANGE(17),
    NO_PERMISSION(18),
    OTHER_LOGIN(19),
    NO_ACTION(20),
    SHOW_TOAST(21);
	
	
	/**
	 * Built once at class load from values(); codes without a constant, such as 5, 9 or 22, make
	 * fromInteger return null.
	 */
	private static final Map<Integer, MessageType> stringToEnum = new HashMap<Integer, MessageType>();
    static {
        for (MessageType type : values()) {
            stringToEnum.put(type.getDesc(), type);
        }
    }

    private final int desc;

    MessageType(int desc) {
        this.desc = desc;
    }

    public int getDesc() {
        return desc;
    }

    public static MessageType fromInteger(int symbol) {
        return stringToEnum.get(symbol);
    }

}
