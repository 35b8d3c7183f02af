/*
 * A bean for one radio category. getTitle returns the value set by setName and getImageUrl returns
 * pic, so the setter and getter names differ. All fields start null.
 */
package app.util2.model;

/**
 * A radio category read from the server.
 */
public class RadioCategory {
    private String id;
    private String name;
    private String pic;
    private String subtitle;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImageUrl() { return pic; }
    public void setPic(String pic) { this.pic = pic; }

    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
}
