package com.lannofen.clinicaltreatmentpro.Models;

public class Result implements Comparable<Result>{

    public int id;
    public int severity;
    public String title;
    public int secondItemId;
    public Score score;

    /**
     * Orders by ascending secondItemId only; severity and title play no part.
     */
    @Override
    public int compareTo(Result result){
        return secondItemId - result.secondItemId;
    }

}
