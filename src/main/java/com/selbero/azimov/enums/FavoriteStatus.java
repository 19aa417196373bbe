/*
 * Four favorite states, each carrying a mutable rank, with lookup by ordinal.
 */
package com.selbero.azimov.enums;

public enum FavoriteStatus {
    UNSET, FAVORITED, UNFAVORITED, HIDDEN;

    /**
     * Each constant is one shared instance, so a rank set on it is seen everywhere.
     */
    private int mRank;

    public int getRank() {
        return mRank;
    }
    public void setRank(int rank) {
        mRank = rank;
    }



    /**
     * Method to determine favorite status from an ordinal
     */
    public static FavoriteStatus fromOrdinal(int ordinal){
        // Matches by position: 2 gives UNFAVORITED, and anything outside 0 to 3, such as 7 or -1,
        // gives UNSET.
        for(int i=0;i<FavoriteStatus.values().length;i++){
            if(FavoriteStatus.values()[i].ordinal()==ordinal){
                return FavoriteStatus.values()[i];
            }
        }
        // Wasnt found
       return FavoriteStatus.UNSET;
    }
}
