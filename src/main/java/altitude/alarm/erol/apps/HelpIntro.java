package altitude.alarm.erol.apps;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

/**
 * Intro slideshow of four pages sharing one dark background colour. Finishing or skipping both
 * close the activity.
 */
public class HelpIntro extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SliderPage sliderPage = new SliderPage();
        SliderPage sliderPage1 = new SliderPage();
        SliderPage sliderPage2 = new SliderPage();
        SliderPage sliderPage3 = new SliderPage();

        //strings.xml includes references for system locale (default), android localization facility will show selected locale.
        sliderPage.setTitle(getString(R.string.title_showcase_1));
        sliderPage.setDescription(getString(R.string.help_slideshow_1_content));
        sliderPage.setImageDrawable(R.drawable.ts_scene);
        sliderPage.setBgColor(Color.parseColor("#001021"));
        // Each page is added in order, so the order of these blocks is the order the user swipes
        // through.
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage1.setTitle(getString(R.string.title_showcase_2));
        sliderPage1.setImageDrawable(R.drawable.ts_markers);
        // The second page joins two string resources with a newline, so both paragraphs show on
        // one slide.
        sliderPage1.setDescription( getString(R.string.help_slideshow_2_content) + "\n" + getString(R.string.help_slideshow_2_content1) );
        sliderPage1.setBgColor(Color.parseColor("#001021"));
        addSlide(AppIntroFragment.newInstance(sliderPage1));


        sliderPage2.setTitle(getString(R.string.title_showcase_3));
        sliderPage2.setImageDrawable(R.drawable.help_upload);
        sliderPage2.setDescription(getString(R.string.help_slideshow_3_content));
        sliderPage2.setBgColor(Color.parseColor("#001021"));
        addSlide(AppIntroFragment.newInstance(sliderPage2));


        sliderPage3.setTitle(getString(R.string.title_showcase_4));
        sliderPage3.setDescription(getString(R.string.help_slideshow_4_content));
        sliderPage3.setImageDrawable(R.drawable.ts_scene);
        sliderPage3.setBgColor(Color.parseColor("#001021"));
        addSlide(AppIntroFragment.newInstance(sliderPage3));


        // The bottom bar uses the same colour as the slides so the bar blends into the pages. The
        // separator is a lighter shade.
        setBarColor(Color.parseColor("#001021"));
        setSeparatorColor(Color.parseColor("#002a57"));
    }


    @Override
    public void onDonePressed(Fragment currentFragment) {

        super.onDonePressed(currentFragment);
        // finish() after the base handler closes the intro. Without it the activity would stay on
        // the last slide.
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {

        super.onSkipPressed(currentFragment);
        finish();
    }


}
