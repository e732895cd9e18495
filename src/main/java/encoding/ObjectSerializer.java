package encoding;

/** Writes a value's named fields, inside the object the writer opens around them. */
public interface ObjectSerializer extends TypeAdapter {}
