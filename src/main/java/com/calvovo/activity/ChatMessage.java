/*
 * Holds one chat message as ChatAdapter shows it: ids, display text, timing and the side it
 * belongs to. Every field is a plain String except the side flag, and nothing is validated. The
 * adapter calls getSendTime, getContent and getAvatarUrl without null checks, so those three must
 * be set before a message is bound.
 */
package com.calvovo.activity;

/**
 * 历史消息JavaBean类
 *
 */
public class ChatMessage
{

	/**
	 * 消息ID
	 */
    private String messageId;
    
    /**
     * 注册用户ID
     */
    private String uid;
    
    /**
     * 用户昵称
     */
    private String nickname;
    
    /**
     * 用户头像URL
     */
    private String avatarUrl;
    
    /**
     * 消息时间
     */
    private String sendTime;
    
    /**
     * 消息内容
     */
    private String content;
    
    /**
     * 消息时长
     */
    private String duration;
    
    /**
     * 消息是否来自对端用户
     */
    private boolean left;

    /**
     * New messages default to the peer side; setLeft(false) marks an own message.
     */
    public ChatMessage()
    {
        super();
        left = true;
    }

    /**
     * 返回消息时长
     */
    public String getDuration()
    {
        // Shown as-is in the time view of voice rows; text rows blank that view.
        return duration;
    }

    /**
     * 设置消息时长
     */
    public void setDuration(String s)
    {
        duration = s;
    }

    /**
     * 返回消息ID
     */
    public String getMessageId()
    {
        return messageId;
    }

    /**
     * 设置消息ID
     */
    public void setMessageId(String s)
    {
        messageId = s;
    }

    /**
     * 返回注册用户ID
     */
    public String getUid()
    {
        return uid;
    }

    /**
     * 设置注册用户ID
     */
    public void setUid(String s)
    {
        uid = s;
    }

    /**
     * 返回用户昵称
     */
    public String getNickname()
    {
        return nickname;
    }

    /**
     * 设置用户昵称
     */
    public void setNickname(String s)
    {
        nickname = s;
    }

    /**
     * 返回用户头像URL
     */
    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    /**
     * 设置用户头像URL
     */
    public void setAvatarUrl(String s)
    {
        avatarUrl = s;
    }

    /**
     * 返回消息发送时间
     */
    public String getSendTime()
    {
        return sendTime;
    }

    /**
     * 设置消息发送时间
     */
    public void setSendTime(String s)
    {
        sendTime = s;
    }

    /**
     * 返回消息内容
     */
    public String getContent()
    {
        // Content containing .amr anywhere is read as a voice file path relative to external
        // storage. Any other text is a text message, and only text messages get the long-press
        // menu.
        return content;
    }

    /**
     * 设置消息内容
     */
    public void setContent(String s)
    {
        content = s;
    }

    /**
     * 返回消息是否来自对端用户
     */
    public boolean isLeft()
    {
        return left;
    }

    /**
     * 设置消息是否来自对端用户
     */
    public void setLeft(boolean flag)
    {
        left = flag;
    }
}
