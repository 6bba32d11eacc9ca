/*
 * Unchecked base for rolling-policy failures, with no members of its own.
 */
package cm.android.log.policy;

public class RollingPolicyException extends RuntimeException {
}
