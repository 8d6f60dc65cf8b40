package com.obrinia.avoriaz.objects;

/**
 * One cover of the home screen's carousel: its title, image and description, and the screen a tap
 * on it opens.
 */
public class ElementCarrousel {

    private final String title;
    private final int image;
    private final String description;
    private final Class<?> activity;

    public ElementCarrousel(String title, int image, String description, Class<?> activity) {
        this.title = title;
        this.image = image;
        this.description = description;
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getActivity() {
        return activity;
    }
}
