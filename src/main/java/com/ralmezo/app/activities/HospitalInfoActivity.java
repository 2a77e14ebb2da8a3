/*
 * Shows one hospital's details, taken from the launching intent under the key "hospital": a banner
 * whose colours tint the collapsing toolbar, contact details, weekly hours, category tags and an
 * average user rating. onCreate reads the hospital, starts the banner load, binds views and calls
 * displayHospitalInfo, which ends by calling showRating. For rating, rateHospital opens a dialog
 * prefilled with the current user's earlier rating, and saveRating posts it. On a non-null
 * response, saveRating swaps in the returned ratings list and calls showRating again. The public
 * methods taking a View start calls, email, booking and rating.
 */
package com.ralmezo.app.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrinor.app.R;
import com.ralmezo.app.App;
import com.ralmezo.app.helpers.EngagementLog;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.Hospital;
import com.ralmezo.app.models.HospitalRating;
import com.ralmezo.app.models.RetrofitCallback;
import com.ralmezo.app.recycler.RatingsRecyclerAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

public class HospitalInfoActivity extends AppCompatActivity {

    /**
     * Holds all data the screen shows; saveRating replaces only its ratings list, and every other
     * section is drawn once from the intent copy.
     */
    Hospital hospital;

    TextView tvRating;
    ImageView imgRating;
    View viewLastRating;
    Button btnViewRatings;

    /**
     * Together with progressBackgroundView, this overlay is made visible when a rating is sent and
     * hidden again in the callback, whatever the outcome.
     */
    private View progressView;
    private View progressBackgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_info);

        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_layout);
        final ImageView imgBanner = findViewById(R.id.imgBanner);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Precondition: the intent must carry a Hospital under "hospital"; the toolbar title and
        // every later step read fields from it straight away.
        hospital = getIntent().getParcelableExtra("hospital");

        collapsingToolbar.setMaxLines(3);
        toolbar.setTitle(hospital.getName());
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);

        // The load is asynchronous, so the colour work below runs after onCreate returns. On
        // failure the error drawable is shown and onError does nothing, so the toolbar keeps its
        // default colours.
        Picasso.with(this).load(hospital.getBanner()).error(R.drawable.ic_load_error).into(imgBanner, new Callback() {
            @Override
            public void onSuccess() {
                Bitmap bitmap;
                // Palette needs a Bitmap, so a drawable that is not bitmap-backed is drawn at its
                // intrinsic size onto a new ARGB_8888 canvas.
                if (imgBanner.getDrawable() instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) imgBanner.getDrawable()).getBitmap();
                } else {
                    Drawable drawable = imgBanner.getDrawable();
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.draw(canvas);
                }

                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // Uses the dominant swatch, not a vibrant one, and falls back to black
                        // when the palette finds no swatch.
                        int vibrantColor = palette.getDominantColor(Color.BLACK);

                        collapsingToolbar.setContentScrimColor(vibrantColor);
                        // The contrast ratio runs from 1 to 21, and the threshold of 10 gives
                        // white titles only on quite dark scrims. A black fallback gives 21, so
                        // the titles turn white; lighter colours get black titles.
                        if (ColorUtils.calculateContrast(Color.WHITE, vibrantColor) > 10) {
                            collapsingToolbar.setExpandedTitleColor(Color.WHITE);
                            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
                        } else {
                            collapsingToolbar.setExpandedTitleColor(Color.BLACK);
                            collapsingToolbar.setCollapsedTitleTextColor(Color.BLACK);
                        }
                    }
                });
            }

            @Override
            public void onError() {

            }
        });

        // These lookups must come before displayHospitalInfo, because showRating writes to
        // tvRating and imgRating.
        tvRating = findViewById(R.id.tvRating);
        imgRating = findViewById(R.id.imgRating);
        viewLastRating = findViewById(R.id.viewLastRating);
        btnViewRatings = findViewById(R.id.btnViewRatings);
        progressView = findViewById(R.id.progress);
        progressBackgroundView = findViewById(R.id.progressBackground);

        displayHospitalInfo();

        findViewById(R.id.viewGetDirections).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EngagementLog.recordEngagement("directions_to_hospitals", hospital.getId());
                // Builds a directions URL whose destination is "latitude,longitude". setPackage
                // then limits resolution of the intent to the Maps app alone.
                String url = "https://www.google.com/maps/dir/?api=1&destination=" + hospital.getLatitude() + "," + hospital.getLongitude();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            }
        });
    }

    /**
     * Opens a dialog listing every rating in hospital.getRatings() as a divided vertical list. It
     * is reached only through the tvRating click listener, which showRating sets only when at
     * least one rating exists.
     */
    private void showAllRatings() {
        View vwDialogLayout = View.inflate(this, R.layout.dialog_view_hospital_ratings, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(vwDialogLayout);
        final AlertDialog dialog = builder.create();

        TextView tvHospitalName = vwDialogLayout.findViewById(R.id.tvHospitalName);
        tvHospitalName.setText("WHAT USERS SAY ABOUT " + hospital.getName());

        RecyclerView rvRatings = vwDialogLayout.findViewById(R.id.rvRatings);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvRatings.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvRatings.getContext(), DividerItemDecoration.VERTICAL);
        rvRatings.addItemDecoration(dividerItemDecoration);

        RatingsRecyclerAdapter adapter = new RatingsRecyclerAdapter(this.hospital.getRatings());
        rvRatings.setAdapter(adapter);

        dialog.show();
    }

    /**
     * Opens the rating dialog. It scans the ratings for the first one whose email equals the
     * current user's, ignoring case, and prefills the stars, review and a "last rated" line from
     * it. With no match, the fields keep their layout defaults.
     */
    public void rateHospital(View v) {
        View vwDialogLayout = View.inflate(this, R.layout.dialog_rate_hospital, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(vwDialogLayout);
        final AlertDialog dialog = builder.create();

        TextView tvLastRating = vwDialogLayout.findViewById(R.id.tvLastRating);
        final RatingBar ratingBar = vwDialogLayout.findViewById(R.id.ratingBar);
        final EditText txtReview = vwDialogLayout.findViewById(R.id.txtReview);
        final TextView tvReviewCounter = vwDialogLayout.findViewById(R.id.tvReviewCounter);
        Button btnRate = vwDialogLayout.findViewById(R.id.btnRate);

        txtReview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the typed length against 255 and blanks the counter at zero. For example,
                // "Good care" shows "9/255". It only displays the count and does not stop typing
                // past 255.
                int counter = s.toString().length();
                if (counter == 0) {
                    tvReviewCounter.setText("");
                } else {
                    tvReviewCounter.setText(String.format("%s/255", counter));
                }
            }
        });

        for (HospitalRating rating : this.hospital.getRatings()) {
            // The break stops at the first match, so with duplicate entries for one user only the
            // earliest in the list is shown.
            if (rating.getUser_email().equalsIgnoreCase(App.getCurrentUser().getEmail())) {
                tvLastRating.setText(String.format(Locale.ENGLISH, "You last rated this hospital at %.1f", rating.getRating()));
                ratingBar.setRating((float) rating.getRating());
                txtReview.setText(rating.getReview());
                break;
            }
        }

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The float star value is widened to double for saveRating. The dialog closes at
                // once, and progress is then shown by the screen's overlay.
                saveRating(ratingBar.getRating(), txtReview.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Sends hospital_id, rating and review as a map and shows the progress overlay until complete
     * runs. A null response leaves the local ratings untouched and skips the engagement record and
     * the success toast.
     */
    public void saveRating(final double rating, final String review) {
        Toast.makeText(this, "Applying your rating...", Toast.LENGTH_SHORT).show();
        progressBackgroundView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);

        HashMap<String, Object> data = new HashMap<>();
        data.put("hospital_id", hospital.getId());
        data.put("rating", rating);
        data.put("review", review);

        App.getWellAPI().rateHospital(data).enqueue(new RetrofitCallback<APIResponses.RatingAPIResponse>(this) {
            @Override
            public void complete(@Nullable APIResponses.RatingAPIResponse response) {
                if (response != null) {
                    EngagementLog.recordEngagement("ratings_to_hospitals", hospital.getId());
                    Toast.makeText(HospitalInfoActivity.this, "Your rating has been applied", Toast.LENGTH_SHORT).show();
                    // The server's list replaces the local one, so showRating recomputes the count
                    // and average from it, including the new or updated entry.
                    hospital.setRatings(response.getData());
                    showRating();
                }
                // The overlay is hidden on both paths, so a failed request does not leave it
                // covering the screen.
                progressBackgroundView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes only the id and the name as extras, not the whole Hospital.
     */
    public void bookAppointment(View v) {
        Intent intent = new Intent(this, BookAppointmentActivity.class);
        intent.putExtra("hospital_id", hospital.getId());
        intent.putExtra("hospital_name", hospital.getName());
        startActivity(intent);
    }

    /**
     * Without CALL_PHONE this tap only requests it, with code 17, and places no call; a call
     * happens only on a tap made while the permission is held.
     */
    public void makeCall(View v) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            int REQUEST_CALL_PERMISSIONS = 17;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSIONS);
        } else {
            EngagementLog.recordEngagement("calls_to_hospitals", hospital.getId());
            // The number is read from the tapped view's own text, so this handler needs a TextView
            // whose text is a dialable number.
            String phoneNumber = ((TextView) v).getText().toString();
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);
        }
    }

    public void sendEmail(View v) {
        String emailAddress = ((TextView) v).getText().toString();

        Intent intent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes a String array, hence the one-element array. The message/rfc822 type
        // narrows the match to mail handlers.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Hello - via GetWell App");
        intent.setType("message/rfc822");

        PackageManager pm = getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities in CATEGORY_DEFAULT, which are the ones
        // startActivity can actually launch for an implicit intent.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Starts the intent only if at least one activity resolves it; otherwise a toast is shown.
        boolean isIntentSafe = list.size() > 0;
        if (isIntentSafe) {
            EngagementLog.recordEngagement("emails_to_hospitals", hospital.getId());
            startActivity(intent);
        } else {
            Toast.makeText(this, "Device cannot send emails...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the static sections once. getPhones() must have at least one element, since index 0 is
     * read with no check. The second and third numbers, and the email area, are hidden when they
     * are absent or blank.
     */
    private void displayHospitalInfo() {
        ((TextView) findViewById(R.id.tvAddress)).setText(hospital.getAddress());
        ((TextView) findViewById(R.id.tvLocation)).setText(hospital.getLocation());
        ((TextView) findViewById(R.id.tvPhone1)).setText(hospital.getPhones()[0]);

        if (hospital.getPhones().length > 1 && stringNotEmpty(hospital.getPhones()[1])) {
            ((TextView) findViewById(R.id.tvPhone2)).setText(hospital.getPhones()[1]);
        } else {
            findViewById(R.id.tvPhone2).setVisibility(View.GONE);
        }

        if (hospital.getPhones().length > 2 && stringNotEmpty(hospital.getPhones()[2])) {
            ((TextView) findViewById(R.id.tvPhone3)).setText(hospital.getPhones()[2]);
        } else {
            findViewById(R.id.tvPhone3).setVisibility(View.GONE);
        }

        if (stringNotEmpty(hospital.getEmail())) {
            ((TextView) findViewById(R.id.tvEmail)).setText(hospital.getEmail());
        } else {
            findViewById(R.id.emailArea).setVisibility(View.GONE);
        }

        // Each weekday shows "open - close" when isOpen accepts it, else "Closed". For example,
        // open "08:00" and close "17:00" give "08:00 - 17:00".
        if (isOpen(hospital.getWork_hours().getMon())) {
            setText(R.id.tvMon, hospital.getWork_hours().getMon().getOpen().concat(" - ").concat(hospital.getWork_hours().getMon().getClose()));
        } else {
            setText(R.id.tvMon, "Closed");
        }

        if (isOpen(hospital.getWork_hours().getTue())) {
            setText(R.id.tvTue, hospital.getWork_hours().getTue().getOpen().concat(" - ").concat(hospital.getWork_hours().getTue().getClose()));
        } else {
            setText(R.id.tvTue, "Closed");
        }

        if (isOpen(hospital.getWork_hours().getWed())) {
            setText(R.id.tvWed, hospital.getWork_hours().getWed().getOpen().concat(" - ").concat(hospital.getWork_hours().getWed().getClose()));
        } else {
            setText(R.id.tvWed, "Closed");
        }

        if (isOpen(hospital.getWork_hours().getThu())) {
            setText(R.id.tvThur, hospital.getWork_hours().getThu().getOpen().concat(" - ").concat(hospital.getWork_hours().getThu().getClose()));
        } else {
            setText(R.id.tvThur, "Closed");
        }

        if (isOpen(hospital.getWork_hours().getFri())) {
            setText(R.id.tvFri, hospital.getWork_hours().getFri().getOpen().concat(" - ").concat(hospital.getWork_hours().getFri().getClose()));
        } else {
            setText(R.id.tvFri, "Closed");
        }

        if (isOpen(hospital.getWork_hours().getSat())) {
            setText(R.id.tvSat, hospital.getWork_hours().getSat().getOpen().concat(" - ").concat(hospital.getWork_hours().getSat().getClose()));
        } else {
            setText(R.id.tvSat, "Closed");
        }

        if (isOpen(hospital.getWork_hours().getSun())) {
            setText(R.id.tvSun, hospital.getWork_hours().getSun().getOpen().concat(" - ").concat(hospital.getWork_hours().getSun().getClose()));
        } else {
            setText(R.id.tvSun, "Closed");
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        FlexboxLayout categoriesHolder = findViewById(R.id.categoriesHolder);
        // Each tag is inflated with the holder as parent, so it gets the right layout params.
        // attachToRoot is false, so addView attaches it exactly once.
        for (String category : hospital.getCategories()) {
            final TextView categoryView = (TextView) inflater.inflate(R.layout.category_text_view, categoriesHolder, false);
            categoryView.setText(category);

            categoriesHolder.addView(categoryView);
        }

        showRating();
    }

    /**
     * With no ratings nothing is changed: tvRating keeps its current text and gets no click
     * listener. For example, ratings 4, 3 and 5 average 12 / 3 = 4.0, which shows "4.0 (3 Users) -
     * Tap to view all reviews" and the full icon.
     */
    private void showRating() {
        int count = hospital.getRatings().size();
        if (count > 0) {
            double total = 0;
            for (HospitalRating rating : hospital.getRatings()) {
                total += rating.getRating();
            }
            double avg = total / count;
            tvRating.setText(String.format(Locale.ENGLISH, "%.1f (%d Users) - Tap to view all reviews", avg, count));
            tvRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAllRatings();
                }
            });

            // Above 3.5 gets the full icon, and 2.5 to 3.5 inclusive gets the average icon. Below
            // 2.5 the icon is cleared.
            if (avg > 3.5) {
                imgRating.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_full_rating));
            } else if (avg >= 2.5) {
                imgRating.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_average_rating));
            } else {
                imgRating.setImageDrawable(null);
            }
        }
    }

    private void setText(int resourceId, String text) {
        TextView textView = findViewById(resourceId);
        textView.setText(text);
    }

    /**
     * A day counts as open only if both times are non-blank and neither is "not open", ignoring
     * case. For example, open "08:00" with close "Not Open" gives false, so the day shows
     * "Closed". hours itself must be non-null.
     */
    private boolean isOpen(Hospital.DailyWorkingHours hours) {
        return stringNotEmpty(hours.getOpen()) && !hours.getOpen().equalsIgnoreCase("not open") && stringNotEmpty(hours.getClose()) && !hours.getClose().equalsIgnoreCase("not open");
    }

    /**
     * Null and whitespace-only strings count as empty. For example, "  " trims to "" and returns
     * false.
     */
    private boolean stringNotEmpty(String s) {
        return s != null && !s.trim().equals("");
    }

}
