/*
 * A bean for a Discover entry. getTitle and getCover read the name and pic fields. The public
 * advert flag stays false unless a caller sets it.
 */
package app.util2.model;

/**
 * A song sheet on the Discover page; an advert slot when advert is set.
 */
public class FindMenuItem {
    private String id;
    private String name;
    private String pic;
    public boolean advert;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getTitle() { return name; }
    public void setTitle(String name) { this.name = name; }

    public String getCover() { return pic; }
    public void setPic(String pic) { this.pic = pic; }

    public boolean isAdvert() { return advert; }
}
