package com.lannofen.clinicaltreatmentpro.Models;

public class Result implements Comparable<Result>{

    public int id;
    public int order;
    public String label;
    public int count;
    public Score score;

    /**
     * Orders by ascending count only; order and label play no part.
     */
    @Override
    public int compareTo(Result result){
        return count - result.count;
    }

}
