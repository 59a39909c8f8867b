/*
 * Immutable SchedulerConfig that pairs a Clock with per-Priority config values and compares by
 * those two fields.
 */
package app.scheduler;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.Map;

final class SchedulerConfigValue extends SchedulerConfig {
  private final Clock clock;
  private final Map<Priority, SchedulerConfig.ConfigValue> values;

  /**
   * Both arguments are required; a null fails at once with a NullPointerException naming the field
   * instead of later in equals or hashCode.
   */
  SchedulerConfigValue(Clock clock, Map<Priority, SchedulerConfig.ConfigValue> values) {
    if (clock == null) {
      throw new NullPointerException("Null clock");
    }
    this.clock = clock;
    if (values == null) {
      throw new NullPointerException("Null values");
    }
    this.values = values;
  }

  @Override
  Clock getClock() {
    return clock;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SchedulerConfig and compares through its accessors, so another subclass with
    // equal clock and values counts as equal.
    if (o instanceof SchedulerConfig) {
      SchedulerConfig that = (SchedulerConfig) o;
      return (this.clock.equals(that.getClock()))
          && (this.values.equals(that.getValues()));
    }
    return false;
  }

  @Override
  Map<Priority, SchedulerConfig.ConfigValue> getValues() {
    return values;
  }

  @Override
  public int hashCode() {
    // Computes ((1 * 1000003) ^ clock hash) * 1000003 ^ values hash, using the same two fields as
    // equals so equal objects share a hash.
    int h = 1;
    h *= 1000003;
    h ^= clock.hashCode();
    h *= 1000003;
    h ^= values.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "SchedulerConfig{"
        + "clock=" + clock + ", "
        + "values=" + values
        + "}";
  }

}
