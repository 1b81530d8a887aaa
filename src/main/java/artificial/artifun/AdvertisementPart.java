package artificial.artifun;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdvertisementPart {
    /**
     * Loads the banner at the bottom of the main screen.
     */
    public void loadAdvertisement(ArtiFun con) {
        AdView mAdView = con.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
