/*
 * Plain holder for one message, matching a row of the notifications table column by column; values
 * are only what the setters put in, with null or 0 where none was set. Rows are read back in id
 * order, and equals is not overridden, so two holders with the same values are still different
 * objects in a list.
 */
package a098.ramzan.kamran.chitchat;

class NotificationInfo
{
    private int mine;
    private String message;
    private String nickName;
    private int id;
    /**
     * The tests store it as a day, a slash and a time, "dd MMM yyyy/10:15 AM", and the chat room
     * shows the part after the slash for today's messages.
     */
    private String timeStamp;
    private String messageType;
    private String imageUrl;
    private String image;

    int getMine()
    {
        return mine;
    }

    void setMine(int mine)
    {
        this.mine = mine;
    }

    String getMessage()
    {
        return message;
    }

    void setMessage(String message)
    {
        this.message = message;
    }

    String getNickName()
    {
        return nickName;
    }

    void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    int getId()
    {
        return id;
    }

    void setId(int id)
    {
        this.id = id;
    }

    String getTimeStamp()
    {
        return timeStamp;
    }

    void setTimeStamp(String timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    String getMessageType()
    {
        return messageType;
    }

    void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

    String getImageUrl()
    {
        return imageUrl;
    }

    void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    String getImage()
    {
        return image;
    }

    void setImage(String image)
    {
        this.image = image;
    }
}
