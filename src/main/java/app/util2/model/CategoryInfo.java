/*
 * Parses one JSON object into the display strings for a card. visible becomes true only after
 * every field has been read.
 */
package app.util2.model;

import org.json.JSONObject;

/**
 * A cross-promotion card read from the switch JSON; visible only when that JSON parsed.
 */
public class CategoryInfo {
    public boolean visible;
    private String title;
    private String subtitle;
    private String action;
    private String iconUrl;
    private String link;

    public CategoryInfo(String json) {
        try {
            // A malformed string throws here, which leaves visible false and all fields null.
            JSONObject obj = new JSONObject(json);
            // optString gives an empty string, not null, for a missing key.
            title = obj.optString("title");
            subtitle = obj.optString("subtitle");
            action = obj.optString("action");
            iconUrl = obj.optString("icon");
            link = obj.optString("link");
            visible = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getAction() { return action; }
    public String getIconUrl() { return iconUrl; }
    public String getLink() { return link; }
}
