package com.elrivia.be.hyphenate.easeui.domain;

/**
 * A chat user: the IM user name, and the nickname shown for it.
 */
public class EaseUser {
    private final String username;
    private String nickname;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The nickname, or the user name when no nickname is set.
     */
    public String getNickname() {
        return nickname == null || nickname.isEmpty() ? username : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
