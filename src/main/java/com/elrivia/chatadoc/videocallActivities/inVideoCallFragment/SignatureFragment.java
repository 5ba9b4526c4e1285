/*
 * Lets the clinician draw a signature on a SignaturePad and keeps it in app preferences as a
 * string. onCreateView first reloads any stored signature longer than five characters into the pad
 * through Utils.StringToBitMap. It then wires the pad's listener so that signing enables both
 * buttons and clearing disables them and greys the save text. Saving converts the pad's bitmap
 * with Utils.BitMapToString and stores it only when Utils.isOnline reports a connection. Reset
 * clears the pad.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SignatureFragment extends Fragment {

    SignaturePad signature_pad;
    TextView tv_updatesign, tv_resetsign;
    private Activity mActivity;
    private AppPreferences mPrefs;
    private static final String TAG = "MedicationDetail";
    String patientId;
    String sign;
    /**
     * Tracks whether the pad holds strokes: set true by onSigned and false by onClear.
     */
    Boolean touchflag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signature, container, false);

        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);
        tv_resetsign = view.findViewById(R.id.tv_resetsign);

        tv_updatesign = view.findViewById(R.id.tv_updatesign);
        signature_pad = view.findViewById(R.id.signature_pad);
        patientId = getArguments().getString("patientId");
        // A null value, or one of five characters or fewer, is treated as no saved signature, and
        // the pad starts blank.
        if (mPrefs.getHCPSignature() != null && mPrefs.getHCPSignature().length() > 5) {
            try {
                // A value that is not a picture decodes to null, which the pad cannot draw.
                Bitmap saved = Utils.StringToBitMap(mPrefs.getHCPSignature());
                if (saved != null) {
                    signature_pad.setSignatureBitmap(saved);
                }
            } catch (Exception e) {
                // Nor can a value that is not Base64. Either way the pad starts blank, to be
                // signed again.
                e.getMessage();
            }
        }

        signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                // Save and reset become usable only once something has been drawn, and the save
                // text turns the primary colour to show it.
                tv_updatesign.setEnabled(true);
                tv_updatesign.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_resetsign.setEnabled(true);
                touchflag = true;
            }

            @Override
            public void onClear() {
                tv_updatesign.setEnabled(false);
                tv_updatesign.setTextColor(getResources().getColor(R.color.grayDivider));
                tv_resetsign.setEnabled(false);
                touchflag = false;

            }
        });
        tv_updatesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The bitmap is converted before the connection check, so the conversion runs
                    // even when nothing will be stored.
                    Bitmap signatureBitmap = signature_pad.getSignatureBitmap();
                    sign = Utils.BitMapToString(signatureBitmap);

                    // When offline the signature is not written to preferences; the drawing stays
                    // on the pad so the user can try again.
                    if (Utils.isOnline(mActivity)) {

                        mPrefs.setHCPSignature(sign);
                        Toast.makeText(mActivity,"Signature saved successfully",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(mActivity,"No internet Connection",Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A failure while converting or storing is only printed, so the user gets no
                    // toast either way.
                    e.printStackTrace();
                }


            }
        });
        tv_resetsign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Clearing the pad is the reset; the saved preference value is left as it was.
                    signature_pad.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        FirebaseCrashlytics.getInstance().log("6MedicationDetailonCreate");
        Utils.logfile();
        return view;
    }
}
