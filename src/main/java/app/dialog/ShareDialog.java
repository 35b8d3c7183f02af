/*
 * Shows a 3-column grid of the installed apps that accept a plain-text ACTION_SEND; choosing one
 * passes it to the listener as a ShareTarget and closes the dialog. The dialog does not send
 * anything itself. The constructor's setContentView sizes the window, then loads the targets and
 * builds the grid in that order, so the list is fixed when the dialog is built. The window takes
 * 90% of the screen width and 60% of its height.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.tool.MyGridLayoutManager;
import app.util2.DisplayUtil;
import app.util2.model.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {

    public RecyclerView recyclerView = null;

    /**
     * Filled once by loadTargets; the adapter reads it by position.
     */
    public ArrayList<ShareTarget> targets = null;

    /**
     * May be null; a tap still closes the dialog.
     */
    public OnShareTargetListener listener = null;

    @Override
    public void setContentView(int layoutResID) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.setContentView(layoutResID);

        Window win = getWindow();

        WindowManager.LayoutParams lp = win.getAttributes();

        lp.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.9f);

        // For example, a 1920-pixel-tall screen gives a 1152-pixel window.
        lp.height = (int) (DisplayUtil.getScreenHeight(getContext()) * 0.6f);

        lp.gravity = Gravity.CENTER;

        win.setAttributes(lp);

        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        recyclerView = findViewById(R.id.recyclerView);

        // Targets must be loaded before the grid, as the adapter reads them while laying out.
        loadTargets();

        setupGrid();

    }

    /**查找系统里可以执行分享操作的应用*/
    public final List<ResolveInfo> findShareApps(Context activity){
        // The query asks which activities handle a text/plain ACTION_SEND in the default category;
        // nothing is launched here.
        Intent intent = new Intent(Intent.ACTION_SEND, null);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.setType("text/plain");

        PackageManager pManager = activity.getPackageManager();

        return pManager.queryIntentActivities(intent,0);
    }

    /**加载目标*/
    public final void loadTargets(){
        // Each call starts a new list, so calling it twice does not duplicate entries.
        targets = new ArrayList<>();

        List<ResolveInfo> mApps = findShareApps(getContext());

        if(mApps != null){
            PackageManager pManager = getContext().getPackageManager();
            for (ResolveInfo info : mApps){
                ShareTarget target = new ShareTarget();
                // The label and icon are loaded once here, so binding a cell does not query
                // PackageManager again.
                target.setLabel(info.loadLabel(pManager).toString());
                target.setIcon(info.loadIcon(pManager));
                // The package and activity names identify the exact component the listener can
                // send to.
                target.setPackageName(info.activityInfo.packageName);
                target.setActivityName(info.activityInfo.name);
                targets.add(target);
            }
        }
    }

    /**设置九宫格*/
    public final void setupGrid(){

        ShareAdapter adapter = new ShareAdapter();

        // Three cells per row; 7 apps make three rows, the last holding one cell.
        MyGridLayoutManager lm = new MyGridLayoutManager(getContext(),3);

        recyclerView.setLayoutManager(lm);

        recyclerView.setAdapter(adapter);
    }

    public ShareDialog(Context context, OnShareTargetListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.layout_share_dialog);
    }

    public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder>{

        public class ShareViewHolder extends RecyclerView.ViewHolder{

            public LinearLayout rootView;
            public ImageView icon;
            public TextView title;

            public ShareViewHolder(@NonNull View itemView) {
                super(itemView);

                rootView = itemView.findViewById(R.id.rootView);

                icon = itemView.findViewById(R.id.icon);

                title = itemView.findViewById(R.id.title);

            }
        }

        @Override
        public int getItemCount() {
            return  (targets == null) ? 0 : targets.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {

            // The target is captured final so the click reports the cell's own entry.
            final ShareTarget target = targets.get(position);

            holder.icon.setImageDrawable(target.getIcon());

            // A null label shows as an empty string.
            holder.title.setText((target.getLabel() == null) ? "" : target.getLabel());

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(listener != null){
                        listener.onShareTargetSelected(target);
                    }

                    dismiss();
                }
            });
        }

        @NonNull
        @Override
        public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_share_item, viewGroup, false);

            return new ShareViewHolder(view);
        }
    }

    public interface OnShareTargetListener{

        void onShareTargetSelected(ShareTarget shareTarget);
    }

}
