package com.lannofen.clinicaltreatmentpro.Models;

public class Result implements Comparable<Result>{

    public int id;
    public int severity;
    public String label;
    public int count;
    public Score score;

    /**
     * Orders by ascending count only; severity and label play no part.
     */
    @Override
    public int compareTo(Result result){
        return count - result.count;
    }

}
