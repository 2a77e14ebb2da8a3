/*
 * The form is filled from App.getCurrentUser(), which must be non-null when the view is created.
 * On a successful save, the user returned by the server replaces App's current user, so other
 * screens read the saved details.
 */
package com.ralmezo.app.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.syrinor.app.R;
import com.ralmezo.app.App;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.RetrofitCallback;
import com.ralmezo.app.models.User;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Shows the signed-in user's details and saves changes through updateUserInfo.
 */
public class ProfileFragment extends Fragment {

    /**
     * Kept as fields so that saveProfile can read the current input after onCreateView has
     * returned.
     */
    private EditText txtName, txtEmail, txtPhone;
    private Spinner spinCity;

    public static ProfileFragment getInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        txtName = view.findViewById(R.id.txtName);
        txtEmail = view.findViewById(R.id.txtEmail);
        txtPhone = view.findViewById(R.id.txtPhone);
        spinCity = view.findViewById(R.id.spinCity);

        // The same cities as the update screen, "select city" first.
        String[] city = {"select city", "Port Harcourt", "Lagos", "Abuja"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_spinner_item, city);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCity.setAdapter(adapter);

        User user = App.getCurrentUser();
        txtName.setText(user.getName());
        txtEmail.setText(user.getEmail());
        txtPhone.setText(user.getPhone());
        // A city that is not in the list, or null, gives indexOf -1, which Math.max turns into 0,
        // the "select city" placeholder; "Lagos" selects index 2.
        spinCity.setSelection(Math.max(0, Arrays.asList(city).indexOf(user.getCity())));

        view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        return view;
    }

    private void saveProfile() {
        // Name, email and phone are always sent, even when they are empty.
        HashMap<String, String> data = new HashMap<>();
        data.put("name", txtName.getText().toString());
        data.put("email", txtEmail.getText().toString());
        data.put("phone", txtPhone.getText().toString());
        // Position 0 is the placeholder, so in that case the city key is left out instead of
        // sending "select city".
        if (spinCity.getSelectedItemPosition() > 0) {
            data.put("city", spinCity.getSelectedItem().toString());
        }

        App.getWellAPI().updateUserInfo(data).enqueue(new RetrofitCallback<APIResponses.UserInfoAPIResponse>(getContext()) {
            @Override
            public void complete(@Nullable APIResponses.UserInfoAPIResponse response) {
                if (response != null) {
                    // The server's copy replaces the cached user, so App.getCurrentUser() reflects
                    // what was saved rather than what was typed.
                    App.setCurrentUser(response.getData());
                    Toast.makeText(txtName.getContext(), "Profile updated", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
