/*
 * Exposes two layout resource ids: header points at layout_refresh_bottom and footer at
 * layout_refresh_load.
 */
package app.util2;

import com.quatetix.music.free.music.download.R;

public final class LayoutIds {
    public static final int header = R.layout.layout_refresh_bottom;
    public static final int footer = R.layout.layout_refresh_load;
}
