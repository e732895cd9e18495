package app.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.common.logging.Logger;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider$ForceResendingToken;

import core.FirebaseException;

/** Abstract class used for handling responses from phone verification requests. */
public abstract class PhoneVerificationCallbacks {
  /**
   * One static logger shared by every callback instance, tagged "PhoneAuthProvider".
   */
  private static final Logger LOGGER = new Logger("PhoneAuthProvider");

  /**
   * Called when the phone number verification has completed.
   *
   * @param credential phone auth credential
   */
  public abstract void onVerificationCompleted(@NonNull PhoneAuthCredential credential);

  /**
   * Called when the verification request has failed.
   *
   * @param exception The exception encapsulating the error that occurred.
   */
  public abstract void onVerificationFailed(@NonNull FirebaseException exception);

  /**
   * Called once the verification code has been sent.
   *
   * @param verificationId The verification ID that should be used to build the credential for the
   *     given user.
   * @param token The token for resending the code.
   */
  public abstract void onCodeSent(
      @NonNull String verificationId, @NonNull PhoneAuthProvider$ForceResendingToken token);

  /**
   * Called when automatic retrieval of the code has timed out.
   *
   * @param verificationId The verification ID that should be used to build the credential for the
   *     given user.
   */
  public abstract void onCodeAutoRetrievalTimeOut(@NonNull String verificationId);
}
