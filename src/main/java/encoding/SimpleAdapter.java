package encoding;

/** Writes a value as one bare value. */
public interface SimpleAdapter extends TypeAdapter {}
