/*
 * Pairs a status string with a chat count for one play response. The no-arg constructor leaves
 * status null and chatCount 0, while the two-argument constructor takes status first and the count
 * second.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class DicePlayDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long chatCount;
    private String status;

    public DicePlayDTO()
    {
    }

    public long getChatCount()
    {
        return chatCount;
    }

    public String getStatus()
    {
        return status;
    }

    public void setChatCount(long chatCount)
    {
        this.chatCount = chatCount;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }


    public DicePlayDTO(String status, long chatCount)
    {
        this.status = status;
        this.chatCount = chatCount;
    }


}
