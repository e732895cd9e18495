package app.playtime;

import android.os.Bundle;

public final class RewardConfig implements Comparable {
    public int level;
    public String packageName;
    public long seconds;
    public long value;
    public String currency;
    
    public final Bundle toBundle() {
        // Capacity 5 matches the five keys written.
        Bundle b = new Bundle(5);
        
        b.putInt("level", this.level);
        b.putString("package_name", this.packageName);
        b.putLong("seconds", this.seconds);
        b.putLong("value", this.value);
        b.putString("currency", this.currency);
        
        return b;
    }
    
    @Override
    public final int compareTo(Object other) {
        int level = this.level;
        int otherLevel = ((RewardConfig) other).level;
        
        if (level < otherLevel) {
            return -1;
        }
        
        if (level == otherLevel) {
            return 0;
        }
        
        return 1;
    }
    
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        
        if (other == null) {
            return false;
        }
        
        Class otherClass = other.getClass();
        
        // Exact class match, so a subclass instance never equals a RewardConfig.
        if (RewardConfig.class != otherClass) {
            return false;
        }
        
        RewardConfig that = (RewardConfig) other;
        
        if (this.level != that.level) {
            return false;
        }
        
        if (this.seconds != that.seconds) {
            return false;
        }
        
        if (this.value != that.value) {
            return false;
        }
        
        if (!DeviceUtils.objectsEqual(this.packageName, that.packageName)) {
            return false;
        }
        
        if (!DeviceUtils.objectsEqual(this.currency, that.currency)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public final int hashCode() {
        int packageNameHash = 0;
        int currencyHash = 0;
        int result = this.level;
        
        result *= 31;
        if (null != this.packageName) {
            packageNameHash = this.packageName.hashCode();
        }
        result += packageNameHash;
        result *= 31;
        result += (int) (this.seconds ^ this.seconds >>> 32);
        result *= 31;
        result += (int) (this.value ^ this.value >>> 32);
        result *= 31;
        
        if (null != this.currency) {
            currencyHash = this.currency.hashCode();
        }
        return result + currencyHash;
    }
}
