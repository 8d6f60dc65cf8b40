package com.obrinia.myvideos.objects;

/**
 * One of the user's videos: the date it was made (already formatted for display), the address of
 * the video file and its name.
 */
public class MyVideo {

    private String dateCreation;
    private String url;
    private String movieName;

    public MyVideo(String dateCreation, String url, String movieName) {
        this.dateCreation = dateCreation;
        this.url = url;
        this.movieName = movieName;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public String getUrl() {
        return url;
    }

    public String getMovieName() {
        return movieName;
    }
}
