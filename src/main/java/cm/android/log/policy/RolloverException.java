/*
 * Unchecked rollover failure, caught and logged by LogRollingManager.rollover.
 */
package cm.android.log.policy;

public class RolloverException extends RollingPolicyException {
}
