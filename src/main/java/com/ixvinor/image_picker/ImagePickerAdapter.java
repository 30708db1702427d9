/*
 * Adapts a list of picked image paths into grid cells, followed by an optional trailing "add"
 * cell. Paths are held as any type T and rendered through toString, then loaded with Glide as host
 * plus path when a host is set, as a URL when they start with a web prefix, or otherwise as a
 * local file. Tapping a cell's delete button removes that path by its position. The add cell
 * appears only while addAble is set and the max limit, where -1 means unlimited, has not been
 * reached.
 */
package com.ixvinor.image_picker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvinor.widgets.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Activity context;
    private List<T> paths = new ArrayList<>();
    private boolean deleteAble = true;
    private boolean addAble = true;
    /**
     * -1 means no limit; both addPath and getCount read it.
     */
    private int max = -1;
    /**
     * When non-null, every path is loaded as host + path, before any URL or file check.
     */
    private String host = null;
    RequestOptions requestOptions;

    public ImagePickerAdapter(Activity context) {
        this.context = context;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.default_img_grey_light);
        requestOptions.error(R.drawable.default_img_grey_light);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDeleteAble(boolean deleteAble) {
        this.deleteAble = deleteAble;
        notifyDataSetChanged();
    }

    public void setAddAble(boolean addAble) {
        this.addAble = addAble;
        notifyDataSetChanged();
    }

    public void setMax(int max) {
        // No notifyDataSetChanged here, so a visible grid picks up the new limit on its next
        // refresh.
        this.max = max;
    }

    public List<T> getPaths() {
        // Returns the backing list itself, so changes made through it skip the max check and the
        // change notification.
        return paths;
    }

    public void addPath(T path) {
        // At the limit the path is dropped silently: with max 3 and 3 paths a fourth call adds
        // nothing.
        if(max == -1 || paths.size() < max) {
            paths.add(path);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The extra slot is the add cell: 2 paths with max 3 gives a count of 3, while 3 paths
        // with max 3 gives 3 and no add cell.
        if(addAble && (max == -1 || paths.size() < max)) {
            return paths.size() + 1;
        } else {
            return paths.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item or ID; callers read data through getPaths.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflate.inflate(R.layout.item_image_pick, null);
            holder.img = convertView.findViewById(R.id.image);
            holder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Image rows cover 0 to size-1, so a position equal to paths.size() can only be the add
        // cell.
        if(position == paths.size()) {
            holder.delete.setVisibility(View.INVISIBLE);
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(R.drawable.post_add).into(holder.img);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            T path = paths.get(position);
            if(host != null) {
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(host + path.toString()).into(holder.img);
            } else if(path.toString().startsWith("http://") || path.toString().startsWith("https://") || path.toString().startsWith("www")){
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(path.toString()).into(holder.img);
            } else {
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(new File(path.toString())).into(holder.img);
            }
            holder.delete.setOnClickListener(this);
            // The position is stored in the tag so the shared onClick knows which path to remove;
            // it is reset on each bind because recycled views keep their old tags.
            holder.delete.setTag(position);
            // deleteAble overrides the VISIBLE set above, so the button is hidden while deleting
            // is turned off.
            if(deleteAble) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (int)v.getTag();
        if(v.getId() == R.id.delete) {
            // position is an int, so this calls List.remove(int) by index; later paths shift down
            // and get fresh tags when the rows rebind.
            paths.remove(position);
            notifyDataSetChanged();
        }
    }



    static class ViewHolder {
        ImageView img;
        View delete;
    }
}
