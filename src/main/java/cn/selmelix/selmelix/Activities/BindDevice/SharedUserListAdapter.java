/*
 * Binds a list of SharedUser records to rows of R.layout.shared_user_list_item, each showing the
 * user's head image, nickname and a delete button. getView reuses rows through a ViewHolder kept
 * as the row's tag, and loads images through the application's shared Volley ImageLoader. A tap on
 * delete is passed to the ItemActionListener with that row's position. The list is held by
 * reference, so the caller changes it and notifies the adapter itself.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selmelix.selmelix.FullVariable.MyApplication;
import cn.selmelix.selmelix.Models.SharedUser;
import cn.selmelix.selmelix.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class SharedUserListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<SharedUser> list;
    private ImageLoader imageLoader;
    /**
     * Holds the position passed to the most recent getView call.
     */
    private int index;
    private ItemActionListener itemActionListener;
    public SharedUserListAdapter(){}
    /**
     * The Activity is used lazily in getView to obtain the LayoutInflater, so it must be non-null
     * before the first row is drawn.
     */
    public SharedUserListAdapter(Activity activity, List<SharedUser> list){
        this.activity = activity;
        this.list = list;
    }
    public void setItemActionListener(ItemActionListener itemActionListener){
        this.itemActionListener = itemActionListener;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SharedUser getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an item's id shifts when items before it are removed.
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        this.index = index;
        if(inflater == null)
            inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.shared_user_list_item, null);
            holder = new ViewHolder();
            holder.ivUserLogo = (NetworkImageView)convertView.findViewById(R.id.ivUserLogo);
            holder.tvUserName = (TextView)convertView.findViewById(R.id.tvUserName);
            holder.delete = convertView.findViewById(R.id.delete_button);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();
        if (imageLoader == null)
            imageLoader = MyApplication.getInstance().getImageLoader();
        SharedUser sharedUser = list.get(index);
        holder.ivUserLogo.setImageUrl(sharedUser.headImgUrl, imageLoader);
        holder.tvUserName.setText(sharedUser.niceName);
        holder.delete = convertView.findViewById(R.id.delete_button);
        // A fresh listener is set on every bind, so a recycled row reports the position it now
        // shows, not the one it was created for; the index used inside is the method parameter,
        // which shadows the field.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setItemActionListener must have been called before the user can tap delete.
                itemActionListener.actionForItem(index);
            }
        });
        return convertView;
    }
    class ViewHolder{
        NetworkImageView ivUserLogo;
        TextView tvUserName;
        View delete;
    }
}
