package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Only body can be read back; id and subsystemId are write-only here.
 */
public class Subtopic {
    private int id;
    private String body;
    private int subsystemId;

    public String getBody(){
        return body;
    }

    public void setBody(String body){
        this.body = body;
    }

    public void setId(int id){
        this.id=id;
    }

    public void setSubsystemId(int subsystemId){
        this.subsystemId = subsystemId;
    }
}
