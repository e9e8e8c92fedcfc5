package com.lannofen.clinicaltreatmentpro.Models;

public class Result implements Comparable<Result>{

    public int id;
    public int severity;
    public String title;
    public int count;
    public Score score;

    /**
     * Orders by ascending count only; severity and title play no part.
     */
    @Override
    public int compareTo(Result result){
        return count - result.count;
    }

}
