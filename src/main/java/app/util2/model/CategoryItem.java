/*
 * A plain mutable bean of database fields, all held as strings. Nothing validates them, and every
 * field is null until it is set.
 */
package app.util2.model;

/**
 * A song or video list (muster) as stored in the database.
 */
public class CategoryItem {
    private String id;
    private String name;
    private String type;
    private String position;
    private String deleteStatus;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    /**
     * Returns the same value as getName, for callers that ask for a title.
     */
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }

    public String getDeleteStatus() { return deleteStatus; }
    public void setDeleteStatus(String deleteStatus) { this.deleteStatus = deleteStatus; }
}
