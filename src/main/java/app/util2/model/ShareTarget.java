/*
 * A bean for one share destination: a label and icon for display, and the package and activity
 * names that identify the receiving component. All fields start null and nothing validates them.
 */
package app.util2.model;

import android.graphics.drawable.Drawable;

/**
 * An app that can receive a share intent.
 */
public class ShareTarget {
    private String label;
    private Drawable icon;
    private String packageName;
    private String activityName;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
}
