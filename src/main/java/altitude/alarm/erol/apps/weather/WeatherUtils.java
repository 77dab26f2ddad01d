package altitude.alarm.erol.apps.weather;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each call builds a new OkHttp client, so callers that keep their Retrofit reuse its connections.
 * Connecting gives up after 10 seconds and a stalled read after 20.
 */
public class WeatherUtils {
    /** Builds Retrofit clients (Gson bodies, RxJava 3 calls) for a server's base address. */
    public static class ApiClient {
        /**
         * Retrofit rejects a baseUrl whose path does not end in "/".
         */
        public static Retrofit getClient(String baseUrl) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
        }
    }

    /** Opens and closes a section of a screen by growing or shrinking its height. */
    public static class ViewAnimation {
        /** Shows the view, growing from nothing to its own height; then runs whenExpanded. */
        public static void expand(View view, Runnable whenExpanded) {
            // Measures at the parent's exact width with unbounded height, so target is the height
            // the content asks for. The parent must already be laid out, or its width is 0.
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int target = view.getMeasuredHeight();
            // Shrunk before it is made visible, so the view does not appear at full height for a
            // frame.
            view.getLayoutParams().height = 1;
            view.setVisibility(View.VISIBLE);
            // Ends at WRAP_CONTENT rather than the measured target, so the view still follows its
            // content after later changes.
            animate(view, 1, target, ViewGroup.LayoutParams.WRAP_CONTENT, whenExpanded);
        }

        /** Shrinks the view to nothing, then hides it. */
        public static void collapse(View view) {
            // Starts from the last measured height; a view never measured starts at 0.
            animate(view, view.getMeasuredHeight(), 0, 0, () -> view.setVisibility(View.GONE));
        }

        private static void animate(View view, int from, int to, int endHeight, Runnable atEnd) {
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float time, Transformation t) {
                    // The last frame sets endHeight exactly, so the cast's truncation cannot leave
                    // the view a pixel short. For expand that is WRAP_CONTENT.
                    view.getLayoutParams().height = time == 1 ? endHeight : (int) (from + (to - from) * time);
                    view.requestLayout();
                }
            };
            // About one millisecond per density-independent pixel, e.g. 300 px at density 2 takes
            // 150 ms. It is at least 1 ms, so a zero distance still ends and runs atEnd.
            animation.setDuration(Math.max(1, (long) (Math.abs(to - from) / view.getResources().getDisplayMetrics().density)));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    // Sets the end height again, so the final state holds even when no frame ran
                    // at time 1.
                    view.getLayoutParams().height = endHeight;
                    view.requestLayout();
                    atEnd.run();
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
            view.startAnimation(animation);
        }
    }
}
