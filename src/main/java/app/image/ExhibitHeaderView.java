/*
 * Shows a header with a title and an image loaded from the card data's URL, or from a fixed URL
 * when the card has none. The image holder obtained from ContentManager for the image view is kept
 * and exposed through getTarget.
 */
package app.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.content.ContentManager;
import app.exhibition.ExhibitCardData;
import app.museum.ImageLoader;
import com.torvatec.museum.us.R;

public class ExhibitHeaderView extends RelativeLayout {

    private AudioPlayerHandle target;
    private ImageView imageView;
    private TextView titleView;
    private Context context;

    public ExhibitHeaderView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    private void bindViews(View view) {
        imageView = view.findViewById(R.id.header_main);
        titleView = view.findViewById(R.id.header_text);
    }

    private void inflateLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.exhibit_header, this, true);
        bindViews(view);
    }

    public AudioPlayerHandle getTarget() {
        return target;
    }

    public void setData(ExhibitCardData cardData) {

        String title = cardData.getTitle();
        String imageUrl =  cardData.getImageUrl();

        titleView.setText(title);

        if(imageUrl == null){
            imageUrl = "http://media.example/events/img/car_1207x420.jpg";
        }

                 // Each setData call obtains a new preview holder, which replaces the previous one
                 // in target and is passed to ImageLoader along with the content placeholder.
                 target = ContentManager.getInstance().obtainPreviewHolder(imageView);
        ImageLoader.load(context, imageUrl, imageView, R.drawable.content_image_placeholder, target);

    }
}
