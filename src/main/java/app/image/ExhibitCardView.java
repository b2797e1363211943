/*
 * Builds a vertical card by inflating the exhibition list item layout into itself, then fills it
 * from an ExhibitCardData: the title, the left and right info text, an image and two optional
 * rows. setData can be called again on the same view, so each call sets every one of these views.
 */
package app.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exhibition.ExhibitCardData;
import app.museum.ImageLoader;
import com.torvatec.museum.us.R;

public class ExhibitCardView extends LinearLayout {

    private ExhibitCardData cardObject;
    private ImageView imageView;
    private TextView titleView;
    private Context context;
    private TextView leftInfoView, rightInfoView, comingSoonView;
    private LinearLayout extraLayout;

    public ExhibitCardView(Context context) {
        super(context);
        this.context = context;
        // Inflation and binding run in the constructor, so setData can rely on the child views
        // already existing.
        inflateLayout();
    }

    private void bindViews(View view) {
        setOrientation(LinearLayout.VERTICAL);

        imageView = view.findViewById(R.id.main_pic);
        titleView = view.findViewById(R.id.main_txt);

        this.extraLayout = findViewById(R.id.layoutExtra);
        this.rightInfoView = findViewById(R.id.txtRightInfo);
        this.leftInfoView = findViewById(R.id.txtLeftInfo);
        comingSoonView = findViewById(R.id.txtComingSoon);

    }

    private void inflateLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // With attachToRoot true, the layout's children are added to this view and the returned
        // view is this view itself, which is why bindViews can mix view.findViewById and plain
        // findViewById.
        View view = layoutInflater.inflate(R.layout.exhibition_recyclerview_item, this, true);

        bindViews(view);
    }

    public ExhibitCardData getCardObject() {
        return cardObject;
    }

    public void setData(ExhibitCardData cardData) {

        this.cardObject = cardData;

        titleView.setText(cardData.getTitle());
        rightInfoView.setText(this.cardObject.getRightInfo());
        this.leftInfoView.setText(this.cardObject.getLeftInfo());

        // A card without an image URL shows its bundled image resource; otherwise the URL is
        // loaded, with the teaser placeholder shown until the image arrives.
        if(this.cardObject.getImageUrl() == null){
            imageView.setImageResource(cardData.getImageResource());
        } else {
            ImageLoader.load(context, this.cardObject.getImageUrl(), this.imageView, R.drawable.teaser_image_placeholder);
        }

        // Set both ways, like the label below, so a recycled card does not keep an extra row.
        if(this.cardObject.hasExtraInfo()){
            this.extraLayout.setVisibility(VISIBLE);
        } else {
            this.extraLayout.setVisibility(GONE);
        }

        if(this.cardObject.isComingSoon()){
            this.comingSoonView.setVisibility(VISIBLE);
        } else {
            this.comingSoonView.setVisibility(GONE);
        }

    }
}
