/*
 * Connects the OCR buttons of an activity to a camera-then-recognize flow. Each click first checks
 * that the SDK access token has arrived and that the user is a member. It then opens the SDK's
 * CameraActivity, which writes a photo to the path from CacheFileUtils.getSaveFile, and tags the
 * launch with a request code. When the camera returns, handleActivityResult uses that code to pick
 * a recognizer, reads the same path, and passes the text to ResultActivity through openResultPage.
 * Two static fields are shared by every activity that uses the class: the token flag written by
 * initAccessToken and the dialog builder written by bindButtons. The expected order is
 * bindButtons, which also starts the token request, then handleActivityResult for each returned
 * result, then release.
 */
package app.ocr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import app.oss.OcrRecognizer;
import com.obvalin.bidaai.ui.activitys.VipActivity;
import com.obvalin.scanner.R;
import com.obvalin.scanner.ui.activities.ResultActivity;
import app.user.UserManager;

/**
 * Every member is static, so one token flag and one dialog builder serve all callers at once. A
 * second activity calling bindButtons takes over the builder from the first.
 */
public class OcrHelper {

    /**
     * Becomes true only in the success callback of initAccessToken, and no other line in this
     * class writes it. Until then every button stops at the toast in isTokenReady.
     */
    private static boolean tokenReady = false;
    /**
     * Built in bindButtons around the activity passed there, so error dialogs appear on the
     * activity bound most recently. showErrorDialog depends on it being non-null, which holds from
     * bindButtons until release.
     */
    private static AlertDialog.Builder alertBuilder;

    /**
     * runOnUiThread lets this be called from any thread, such as an SDK error callback, and runs
     * the Runnable at once when already on the UI thread. Title and message are set again on each
     * call, so one dialog never carries text from an earlier error.
     */
    private static void showErrorDialog(final Activity activity, final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A positive button with a null listener only dismisses the dialog. Each show()
                // creates a new dialog from the shared builder rather than reusing an open one.
                alertBuilder.setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
            }
        });
    }

    /**
     * Returns the flag unchanged and only adds a long toast when it is false, so a caller just
     * returns on false. The toast uses the application context and keeps no reference to the
     * activity.
     */
    private static boolean isTokenReady(Context ctx) {
        if (!tokenReady) {
            Toast.makeText(ctx.getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return tokenReady;
    }

    /**
     * Membership is read from the UserManager singleton at click time, so a change in isVip takes
     * effect on the next click without rebinding the buttons. On false, VipActivity has already
     * been started, so the caller must return and not open the camera as well.
     */
    private static boolean ensureVipAccess(Activity activity) {
        UserManager userManager = UserManager.getInstance();

        if (!userManager.isVip()) { // 非会员：打开会员页面
            OcrHelper.openVipPage(activity);

            return false;
        }
        return true;
    }

    /**
     * The path is recomputed here from the application context instead of being passed in. It
     * points at the photo the recognizer read only as long as getSaveFile gives the same file for
     * that context. result must not be null, because the log line below calls length() on it.
     */
    private static void openResultPage(Activity activity, String result) {
        String filePath = CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath();
        Intent intent = new Intent(activity, ResultActivity.class);
        // ResultActivity receives two extras, filePath and result, and must read them under these
        // exact keys.
        intent.putExtra("filePath", filePath);
        intent.putExtra("result", result);

        // Only the length is logged: the text may hold the ID card fields built in the 146 branch.
        Log.v("JSON", "result: " + result.length() + " chars");
        activity.startActivity(intent);
    }

    /**
     * 用license方式获取token
     */
    public static void initAccessToken(Context context) {
        // Asks the SDK for a token and reports the outcome through the listener, not through a
        // return value. Until onResult runs, every button click stops at the toast in
        // isTokenReady.
        OCR.getInstance(context).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                // Only the fact that a token arrived is kept; the AccessToken object itself is not
                // stored anywhere in this class.
                tokenReady = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                Log.e("license", "licence方式获取token失败" + error.getMessage());
            }
        }, context);
    }

    /**
     * Each findViewById null check lets one helper serve layouts that hold only some of these
     * buttons: a missing id is skipped instead of failing on setOnClickListener. Every listener
     * runs the same two gates in order, token then membership. Only after both pass does it start
     * CameraActivity with an outputFilePath, a contentType and a request code. The request code
     * alone decides the recognizer later in handleActivityResult.
     */
    public static void bindButtons(final Activity activity) {
        // The builder holds this activity until the next bindButtons or release. Any error dialog
        // shown after this call appears on this activity.
        alertBuilder = new AlertDialog.Builder(activity);

        // general_basic_button launches the camera with request code 106, which
        // handleActivityResult sends to recognizeGeneralBasic.
        if (activity.findViewById(R.id.general_basic_button) != null) {
            activity.findViewById(R.id.general_basic_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because the membership check sits in an else-if, it runs only when the token
                    // is ready. A user without a token sees the toast and is never sent to the VIP
                    // page.
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    // The camera writes its image to outputFilePath. handleActivityResult later
                    // reads the image back from the same getSaveFile path, not from the returned
                    // Intent.
                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    // The result comes back to this activity's onActivityResult with requestCode
                    // 106. That is the value handleActivityResult matches on.
                    activity.startActivityForResult(intent, 106);
                }
            });
        }

        // accurate_basic_button follows the same gates and camera setup with request code 107,
        // which is routed to recognizeAccurateBasic.
        if (activity.findViewById(R.id.accurate_basic_button) != null) {
            activity.findViewById(R.id.accurate_basic_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 107);
                }
            });
        }

        // general_button uses request code 105, which maps to recognizeGeneral in
        // handleActivityResult.
        if (activity.findViewById(R.id.general_button) != null) {
            activity.findViewById(R.id.general_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 105);
                }
            });
        }

        // accurate_button uses request code 108, which maps to recognizeAccurate.
        if (activity.findViewById(R.id.accurate_button) != null) {
            activity.findViewById(R.id.accurate_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 108);
                }
            });
        }

        // general_enhance_button uses request code 109, which maps to recognizeGeneralEnhanced.
        if (activity.findViewById(R.id.general_enhance_button) != null) {
            activity.findViewById(R.id.general_enhance_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 109);
                }
            });
        }

        // general_webimage_button uses request code 110, which maps to recognizeWebImage.
        if (activity.findViewById(R.id.general_webimage_button) != null) {
            activity.findViewById(R.id.general_webimage_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 110);
                }
            });
        }

        // idcard_button uses request code 146. Its result does not go through OcrRecognizer:
        // handleActivityResult builds an IDCardParams request itself.
        if (activity.findViewById(R.id.idcard_button) != null) {
            activity.findViewById(R.id.idcard_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity).getAbsolutePath());
                    // This contentType matches the front side that the 146 branch asks the SDK to
                    // read with setIdCardSide.
                    intent.putExtra("contentType", "IDCardFront");
                    // Code 146 is the only one recognized by the OCR SDK directly rather than
                    // through OcrRecognizer.
                    activity.startActivityForResult(intent, 146);
                }
            });
        }

        // bankcard_button uses request code 111 and contentType bankCard, and its photo is read by
        // recognizeBankCard.
        if (activity.findViewById(R.id.bankcard_button) != null) {
            activity.findViewById(R.id.bankcard_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity).getAbsolutePath());
                    intent.putExtra("contentType", "bankCard");
                    activity.startActivityForResult(intent, 111);
                }
            });
        }

        // vehicle_license_button uses request code 120, which handleActivityResult sends to
        // recognizeVehicleLicense.
        if (activity.findViewById(R.id.vehicle_license_button) != null) {
            activity.findViewById(R.id.vehicle_license_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "bankCard");
                    activity.startActivityForResult(intent, 120);
                }
            });
        }

        // driving_license_button uses request code 121, which maps to recognizeDrivingLicense.
        if (activity.findViewById(R.id.driving_license_button) != null) {
            activity.findViewById(R.id.driving_license_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "bankCard");
                    activity.startActivityForResult(intent, 121);
                }
            });
        }

        // license_plate_button uses request code 122, which maps to recognizeLicensePlate.
        if (activity.findViewById(R.id.license_plate_button) != null) {
            activity.findViewById(R.id.license_plate_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 122);
                }
            });
        }

        // business_license_button uses request code 123, which maps to recognizeBusinessLicense.
        if (activity.findViewById(R.id.business_license_button) != null) {
            activity.findViewById(R.id.business_license_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 123);
                }
            });
        }

        // receipt_button uses request code 124, which maps to recognizeReceipt.
        if (activity.findViewById(R.id.receipt_button) != null) {
            activity.findViewById(R.id.receipt_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 124);
                }
            });
        }

        // value_added_button uses request code 131, which maps to recognizeValueAdded.
        if (activity.findViewById(R.id.value_added_button) != null) {
            activity.findViewById(R.id.value_added_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 131);
                }
            });
        }

        // taxi_coupon_button uses request code 133, which maps to recognizeTaxiCoupon.
        if (activity.findViewById(R.id.taxi_coupon_button) != null) {
            activity.findViewById(R.id.taxi_coupon_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 133);
                }
            });
        }

        // vin_button uses request code 134, which maps to recognizeVin.
        if (activity.findViewById(R.id.vin_button) != null) {
            activity.findViewById(R.id.vin_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplication()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 134);
                }
            });
        }

        // train_ticket_button uses request code 135, which maps to recognizeTrainTicket.
        if (activity.findViewById(R.id.train_ticket_button) != null) {
            activity.findViewById(R.id.train_ticket_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 135);
                }
            });
        }

        // number_button uses request code 126, which maps to recognizeNumbers.
        if (activity.findViewById(R.id.number_button) != null) {
            activity.findViewById(R.id.number_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 126);
                }
            });
        }

        // qrcode_recognize_button uses request code 127, which maps to recognizeQrcode. The same
        // camera flow is used for QR codes as for text.
        if (activity.findViewById(R.id.qrcode_recognize_button) != null) {
            activity.findViewById(R.id.qrcode_recognize_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 127);
                }
            });
        }

        // trip_ticket_button uses request code 136, which maps to recognizeTripTicket.
        if (activity.findViewById(R.id.trip_ticket_button) != null) {
            activity.findViewById(R.id.trip_ticket_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 136);
                }
            });
        }

        // car_sell_ticket_button uses request code 137, which maps to recognizeCarSellTicket.
        if (activity.findViewById(R.id.car_sell_ticket_button) != null) {
            activity.findViewById(R.id.car_sell_ticket_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 137);
                }
            });
        }

        // vehicle_certificate_button uses request code 138, which maps to
        // recognizeVehicleCertificate.
        if (activity.findViewById(R.id.vehicle_certificate_button) != null) {
            activity.findViewById(R.id.vehicle_certificate_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 138);
                }
            });
        }

        // word_recognize_button uses request code 139, which maps to recognizeWord.
        if (activity.findViewById(R.id.word_recognize_button) != null) {
            activity.findViewById(R.id.word_recognize_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 139);
                }
            });
        }

        // excel_recognize_button also launches with request code 139, so its photo reaches the
        // same recognizeWord branch as the word button.
        if (activity.findViewById(R.id.excel_recognize_button) != null) {
            activity.findViewById(R.id.excel_recognize_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 139);
                }
            });
        }

        // example_recognize_button launches with request code 139 as well, so its photo is also
        // handled by recognizeWord.
        if (activity.findViewById(R.id.example_recognize_button) != null) {
            activity.findViewById(R.id.example_recognize_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 139);
                }
            });
        }

        // written_text_recognize_button uses request code 140, which maps to recognizeWrittenText.
        if (activity.findViewById(R.id.written_text_recognize_button) != null) {
            activity.findViewById(R.id.written_text_recognize_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 140);
                }
            });
        }

        // pass_port_button uses request code 125 and contentType passport, and its photo is read
        // by recognizePassport.
        if (activity.findViewById(R.id.pass_port_button) != null) {
            activity.findViewById(R.id.pass_port_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "passport");
                    activity.startActivityForResult(intent, 125);
                }
            });
        }

        // hukou_recognize_button uses request code 141, which maps to recognizeHukou.
        if (activity.findViewById(R.id.hukou_recognize_button) != null) {
            activity.findViewById(R.id.hukou_recognize_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 141);
                }
            });
        }

        // common_machine_invoice_button uses request code 142, which maps to
        // recognizeCommonMachineInvoice.
        if (activity.findViewById(R.id.common_machine_invoice_button) != null) {
            activity.findViewById(R.id.common_machine_invoice_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 142);
                }
            });
        }

        // custom_button uses request code 132, which maps to recognizeCustom.
        if (activity.findViewById(R.id.custom_button) != null) {
            activity.findViewById(R.id.custom_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 132);
                }
            });
        }

        // weight_note_button uses request code 143, which maps to recognizeWeightNote.
        if (activity.findViewById(R.id.weight_note_button) != null) {
            activity.findViewById(R.id.weight_note_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 143);
                }
            });
        }

        // medical_detail_button uses request code 144, which maps to recognizeMedicalDetail.
        if (activity.findViewById(R.id.medical_detail_button) != null) {
            activity.findViewById(R.id.medical_detail_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 144);
                }
            });
        }

        // online_taxi_itinerary_button uses request code 145, which maps to
        // recognizeOnlineTaxiItinerary.
        if (activity.findViewById(R.id.online_taxi_itinerary_button) != null) {
            activity.findViewById(R.id.online_taxi_itinerary_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OcrHelper.isTokenReady(activity)) {
                        return;
                    } else if (!OcrHelper.ensureVipAccess(activity)) {
                        return;
                    }

                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("outputFilePath", CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
                    intent.putExtra("contentType", "general");
                    activity.startActivityForResult(intent, 145);
                }
            });
        }


        // Starts the token request after all listeners are in place. A click before the token
        // callback only shows the toast. Every bindButtons call requests a token again, even if
        // tokenReady is already true.
        initAccessToken(activity.getApplicationContext());
    }

    /**
     * Tests requestCode against each branch with separate ifs. The codes in these branches are all
     * distinct, so at most one branch runs per call. Any resultCode other than RESULT_OK, such as
     * a cancelled camera, matches nothing and does nothing. data is never read, because every
     * branch takes the image from the getSaveFile path.
     */
    public static void handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {

        // Code 105 comes from general_button. Each OcrRecognizer branch passes the application
        // context, so only the callback holds on to the activity, which it needs to open the
        // result page.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeGeneral(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            // openResultPage runs on whichever thread OcrRecognizer invokes
                            // onRecognized.
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 108 comes from accurate_button and goes to recognizeAccurate with the same cache
        // path.
        if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeAccurate(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 106 comes from general_basic_button and goes to recognizeGeneralBasic.
        if (requestCode == 106 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeGeneralBasic(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 147 is handled by recognizeGeneralDefault with the same cache path and result page.
        if (requestCode == 147 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeGeneralDefault(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 107 comes from accurate_basic_button and goes to recognizeAccurateBasic.
        if (requestCode == 107 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeAccurateBasic(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 109 comes from general_enhance_button and goes to recognizeGeneralEnhanced.
        if (requestCode == 109 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeGeneralEnhanced(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 110 comes from general_webimage_button and goes to recognizeWebImage.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeWebImage(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 120 comes from vehicle_license_button and goes to recognizeVehicleLicense.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeVehicleLicense(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 121 comes from driving_license_button and goes to recognizeDrivingLicense.
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeDrivingLicense(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 122 comes from license_plate_button and goes to recognizeLicensePlate.
        if (requestCode == 122 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeLicensePlate(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 123 comes from business_license_button and goes to recognizeBusinessLicense.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeBusinessLicense(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 124 comes from receipt_button and goes to recognizeReceipt.
        if (requestCode == 124 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeReceipt(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 133 comes from taxi_coupon_button and goes to recognizeTaxiCoupon.
        if (requestCode == 133 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeTaxiCoupon(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 134 comes from vin_button and goes to recognizeVin.
        if (requestCode == 134 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeVin(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 135 comes from train_ticket_button and goes to recognizeTrainTicket.
        if (requestCode == 135 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeTrainTicket(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 125 comes from pass_port_button and goes to recognizePassport.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizePassport(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 111 comes from bankcard_button and goes to recognizeBankCard.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeBankCard(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Reads the same cache file but calls the SDK's ID card recognizer itself instead of going
        // through OcrRecognizer. The options below are set on the request before it is sent.
        if (requestCode == 146 && resultCode == Activity.RESULT_OK) {

            // IDCardParams is given the File object itself, whereas the OcrRecognizer branches
            // pass the path as a string.
            IDCardParams param = new IDCardParams();
            param.setImageFile(CacheFileUtils.getSaveFile(activity.getApplicationContext()));
            // 设置身份证正反面
            param.setIdCardSide("front");
            // 设置方向检测
            param.setDetectDirection(true);
            // 设置图像压缩质量
            param.setImageQuality(20);

            // 设置风险检测
            param.setDetectRisk(true);

            // On success the result page gets a fixed text. On error the SDK message is shown in a
            // dialog through showErrorDialog, which needs alertBuilder to still be set from
            // bindButtons.
            OCR.getInstance(activity).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                @Override
                public void onResult(IDCardResult result) {
                    // A null result opens nothing and shows no dialog, so the user stays on the
                    // calling screen.
                    if (result != null) {
                        // Builds one label:value line per field in a fixed order: name, ID number,
                        // birthday, gender, ethnicity, address. Every line ends with a newline,
                        // including the last.
                        openResultPage(activity, "名字:" + result.getName() + "\n" +
                                "身份证号:" + result.getIdNumber() + "\n" +
                                "生日:" + result.getBirthday() + "\n" +
                                "性别:" + result.getGender() + "\n" +
                                "民族:" + result.getEthnic() + "\n" +
                                "地址:" + result.getAddress() + "\n");
                    }
                }

                @Override
                public void onError(OCRError error) {
                    // Only the SDK's error message carries information. The dialog is shown on the
                    // UI thread regardless of which thread delivers onError.
                    showErrorDialog(activity, "", error.getMessage());
                }
            });
        }

        // Code 127 comes from qrcode_recognize_button and goes to recognizeQrcode.
        if (requestCode == 127 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeQrcode(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 130 is handled by recognizeLottery with the same cache path and result page.
        if (requestCode == 130 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeLottery(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 131 comes from value_added_button and goes to recognizeValueAdded.
        if (requestCode == 131 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeValueAdded(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 126 comes from number_button and goes to recognizeNumbers.
        if (requestCode == 126 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeNumbers(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 129 is handled by recognizeHandwriting with the same cache path and result page.
        if (requestCode == 129 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeHandwriting(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 128 is handled by recognizeBusinessCard with the same cache path and result page.
        if (requestCode == 128 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeBusinessCard(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 132 comes from custom_button and goes to recognizeCustom.
        if (requestCode == 132 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeCustom(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 136 comes from trip_ticket_button and goes to recognizeTripTicket.
        if (requestCode == 136 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeTripTicket(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 137 comes from car_sell_ticket_button and goes to recognizeCarSellTicket.
        if (requestCode == 137 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeCarSellTicket(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 138 comes from vehicle_certificate_button and goes to recognizeVehicleCertificate.
        if (requestCode == 138 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeVehicleCertificate(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 139 is sent by three buttons: word, excel and example. All three photos pass
        // through recognizeWord, and nothing here tells them apart.
        if (requestCode == 139 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeWord(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 140 comes from written_text_recognize_button and goes to recognizeWrittenText.
        if (requestCode == 140 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeWrittenText(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 141 comes from hukou_recognize_button and goes to recognizeHukou.
        if (requestCode == 141 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeHukou(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 142 comes from common_machine_invoice_button and goes to
        // recognizeCommonMachineInvoice.
        if (requestCode == 142 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeCommonMachineInvoice(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 143 comes from weight_note_button and goes to recognizeWeightNote.
        if (requestCode == 143 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeWeightNote(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 144 comes from medical_detail_button and goes to recognizeMedicalDetail.
        if (requestCode == 144 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeMedicalDetail(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }

        // Code 145 comes from online_taxi_itinerary_button and goes to
        // recognizeOnlineTaxiItinerary.
        if (requestCode == 145 && resultCode == Activity.RESULT_OK) {
            OcrRecognizer.recognizeOnlineTaxiItinerary(activity.getApplicationContext(), CacheFileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath(),
                    new OcrRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(String result) {
                            openResultPage(activity, result);
                        }
                    });
        }
    }

    /**
     * 释放内存资源
     */
    public static void release(Context context) {
        // Uses the application context, the same kind of context bindButtons passes to
        // initAccessToken.
        OCR.getInstance(context.getApplicationContext()).release();

        // Dropping the builder ends its reference to the last bound activity. Any error dialog
        // after this needs bindButtons to run again first.
        if (alertBuilder != null) {
            alertBuilder = null;
        }
    }

    /**
     * VipActivity is started on top of the current activity without finishing it, so leaving the
     * VIP page returns to the buttons.
     */
    private static void openVipPage(Activity activity) {
         activity.startActivity(new Intent(activity, VipActivity.class));
    }
}
