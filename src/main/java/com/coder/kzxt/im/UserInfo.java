package com.coder.kzxt.im;

import java.io.Serializable;

/**
 * A chat contact: IM identifier (name), nick, face and unread count.
 */
public class UserInfo implements Serializable {
    private String name;
    private String nick;
    private String userFace;
    private int count;
    private boolean isGroupMsg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean getIsGroupMsg() {
        return isGroupMsg;
    }

    public void setIsGroupMsg(boolean isGroupMsg) {
        this.isGroupMsg = isGroupMsg;
    }

    /**
     * The index letter: the first letter of the nick (or of the name without a nick) in upper
     * case, or "#" when it does not start with a Latin letter.
     */
    public String getHeader() {
        String s = nick != null && nick.trim().length() > 0 ? nick.trim() : name;
        if (s == null || s.length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(s.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
