/*
 * Adapts a list of WalletData to rows that each show a picture and a delete icon. Rows are
 * recycled through convertView, so each bind hides the selection overlay and rebinds the delete
 * listener for the current position. Deletion is handed to the hosting WalletSelectActivity by
 * position.
 */
package com.dordatix.Activities.Wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordatix.Model.WalletData;
import com.dordatix.R;

import java.util.ArrayList;
import java.util.List;

public class WalletPictureAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<WalletData> imgWalletPictures = new ArrayList<WalletData>();
    private Context context;

    public WalletPictureAdapter(Context context, int textViewResourceId,
                                List<WalletData> walletPictures) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.imgWalletPictures = walletPictures;
    }

    @Override
    public int getCount() {
        return imgWalletPictures.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position, not the WalletData.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_wallet_picture_list, null, false);
        }

        ImageView imgWalletPicture = (ImageView) itemView.findViewById(R.id.imgWalletPicture);
        ImageView imgWalletDelete = (ImageView) itemView.findViewById(R.id.imgWalletDelete);
        LinearLayout selectedLayout = (LinearLayout) itemView.findViewById(R.id.selectedLayout);

        // Hidden on every bind, whatever state a recycled row had before.
        selectedLayout.setVisibility(View.GONE);
        imgWalletPicture.setImageBitmap(imgWalletPictures.get(position).getWalletPicture());

        // A new listener replaces the old one on each bind and captures this position; the context
        // must be a WalletSelectActivity, or the cast throws on tap.
        imgWalletDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WalletSelectActivity) context).deleteWalletPicture(position);
            }
        });

        return itemView;
    }
}
