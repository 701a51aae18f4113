/*
 * Defines a two-field protobuf message, a text key and a 32-bit integer value, together with the
 * descriptor and reflection tables the protobuf runtime needs to handle it. The outer static block
 * builds the file descriptor from its serialized form, takes the first message type from it and
 * pairs that type with the accessor names Key and Value. The nested message and builder reach
 * these through package-level getters. The builder gathers fields and buildPartial copies them
 * into a new immutable message, while parsing goes through the shared PARSER, which decodes field
 * by field in a private message constructor. An empty key or zero value is never written, and
 * unknown fields met while parsing are dropped.
 */
package data.data_trans;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Parser;

import java.io.InputStream;

public final class IntegerMapProto {
  private IntegerMapProto() {}

  static com.google.protobuf.Descriptors.Descriptor
    getIntegerMapDescriptor() {
    return descriptor;
  }
  /**
   * Called from the assigner callback in the static block, and it must run before the descriptor
   * lookup there, which reads the root back through getFileDescriptor.
   */
  static void setFileDescriptor(com.google.protobuf.Descriptors.FileDescriptor newValue) {
    fileDescriptor = newValue;
  }
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable 
    getFieldAccessorTable() {
    return internal_static_data_data_trans_IntegerMap_fieldAccessorTable;
  }
  public static com.google.protobuf.Descriptors.FileDescriptor
      getFileDescriptor() {
    return fileDescriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      fileDescriptor;
  private static com.google.protobuf.Descriptors.Descriptor
    descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_data_data_trans_IntegerMap_fieldAccessorTable;
  static {
    // Serialized schema in the runtime's descriptor format; the runtime parses it, and this class
    // never reads its content itself.
    String[] descriptorData = {
      "\n\020integermap.proto\022\017data.data_trans\"(\n\nI" +
      "ntegerMap\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\005b\006pr" +
      "oto3"
    };
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
      @Override
      public com.google.protobuf.ExtensionRegistry assignDescriptors(
          com.google.protobuf.Descriptors.FileDescriptor root) {
        setFileDescriptor(root);
        return null;
      }
    };
    // Builds the descriptor with no dependency files and hands it to the callback above, so
    // fileDescriptor is set before the next statement reads it.
    assigner.assignDescriptors(com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }));
    // Index 0 selects the first message type in the schema, and every IntegerMap and builder
    // accessor in this file uses it as the descriptor.
    descriptor =
        getFileDescriptor().getMessageTypes().get(0);
    // The runtime matches Key and Value to the getKey/setKey-style methods of the message and
    // builder for reflective access, so renaming those methods alone breaks reflection; binding
    // happens later, in ensureFieldAccessorsInitialized.
    internal_static_data_data_trans_IntegerMap_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        getIntegerMapDescriptor(),
        new String[] { "Key", "Value", });
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }

  public static final class IntegerMap extends
      com.google.protobuf.GeneratedMessage implements
      IntegerMapOrBuilder {
    // Raw key (String or ByteString), shared with the builder without conversion
    static Object getRawKey(IntegerMap message) {
      return message.key_;
    }
    static boolean isAlwaysUseFieldBuilders() {
      return GeneratedMessage.alwaysUseFieldBuilders;
    }
    /**
     * Throws IllegalArgumentException for bytes that are not valid UTF-8, so setKeyBytes can
     * reject them before storing.
     */
    static void checkUtf8(ByteString value) throws IllegalArgumentException {
      AbstractMessageLite.checkByteStringIsUtf8(value);
    }
    private static final long serialVersionUID = 0L;
    /**
     * -1 means not yet checked and 1 means checked true; nothing in this class assigns 0.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Holds either a String or its UTF-8 ByteString. Each getter converts to the form it returns
     * and stores that back, and volatile makes the swapped reference visible to other threads
     * reading the same message.
     */
    private volatile Object key_ = "";
    public String getKey() {
      Object ref = key_;
      if(ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        key_ = s;
        return s;
      }
    }
    public ByteString getKeyBytes() {
      Object ref = key_;
      if(ref instanceof String) {
        // writeTo and getSerializedSize call this on every use, so caching the encoded bytes here
        // means only the first call encodes.
        ByteString b = ByteString.copyFromUtf8((String) ref);
        key_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }
    /**
     * Lets buildPartial copy the builder's key in whatever form it holds, without a conversion.
     */
    static void setRawKey(IntegerMap message, Object key){
      message.key_ = key;
    }
    public static final int KEY_FIELD_NUMBER = 1;
    private int value_;
    public int getValue() {
      return value_;
    }
    static void setRawValue(IntegerMap message, int value){
      message.value_ = value;
    }
    public static final int VALUE_FIELD_NUMBER = 2;
    private IntegerMap() {
      key_ = "";
      value_ = 0;
    }
    /**
     * Leaves the fields at their Java defaults; buildPartial fills them in afterwards through
     * setRawKey and setRawValue.
     */
    private IntegerMap(GeneratedMessage.Builder<?> builder) {
      super(builder);
    }
    /**
     * The parsing constructor skips unknown fields and this always returns the empty set, so they
     * are gone when the message is written out again.
     */
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }
    /**
     * Reads until end of input; if a field appears more than once, the last value read wins.
     */
    private IntegerMap(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
      this();
      boolean done = false;
      try {
        while (!done) {
          // A tag is the field number shifted left three bits plus the wire type; readTag returns
          // 0 at end of input.
          int tag = input.readTag();
          switch (tag) {
          case 0:
            done = true;
            break;
          // 10 is field 1 (1 << 3 = 8) plus wire type 2, length-delimited; invalid UTF-8 here
          // raises InvalidProtocolBufferException.
          case 10: {
            key_ = input.readStringRequireUtf8();
            break;
          }
          // 16 is field 2 (2 << 3) plus wire type 0, a varint.
          case 16: {
            value_ = input.readInt32();
            break;
          }
          default:
            // unknown fields are skipped; stop when the field cannot be skipped
            if (!input.skipField(tag)) {
              done = true;
            }
            break;
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Failures are wrapped in RuntimeException carrying the fields decoded so far;
        // PARSER.parsePartialFrom unwraps the cause again.
        throw new RuntimeException(e.setUnfinishedMessage(this));
      } catch (java.io.IOException e) {
        // An I/O failure is turned into InvalidProtocolBufferException so the parser's unwrap path
        // treats it like a format error.
        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
      } finally {
        // A message without extensions has nothing to make immutable (the runtime dropped that call).
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return IntegerMapProto.getIntegerMapDescriptor();
    }
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return IntegerMapProto.getFieldAccessorTable()
          .ensureFieldAccessorsInitialized(
              IntegerMap.class, IntegerMapBuilder.class);
    }
    public Parser<IntegerMap> getParserForType() {
      return PARSER;
    }
    /**
     * The message has no required fields, so this ends true on every path and the byte only
     * remembers that.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;
      memoizedIsInitialized = 1;
      return true;
    }
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      if (!getKeyBytes().isEmpty()) {
        // getKeyBytes just stored the ByteString form in key_, so writeString writes those bytes
        // without encoding again.
        GeneratedMessage.writeString(output, 1, key_);
      }
      if (value_ != 0) {
        output.writeInt32(2, value_);
      }
    }
    public int getSerializedSize() {
      // Cached after the first call, which stays valid since the message is immutable. Example:
      // key "ab" and value 5 give 1 tag + 1 length + 2 bytes = 4, plus 1 tag + 1 varint = 2, total
      // 6; a negative value is sign-extended to a 10-byte varint.
      if (memoizedSize != -1) return memoizedSize;
      int size = 0;
      if (!getKeyBytes().isEmpty()) {
        size += GeneratedMessage.computeStringSize(1, key_);
      }
      if (value_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(2, value_);
      }
      memoizedSize = size;
      return size;
    }

    /**
     * Every parseFrom overload delegates to PARSER; the registry is passed along, but the decoding
     * constructor never reads it.
     */
    public static IntegerMap parseFrom(
        ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static IntegerMap parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static IntegerMap parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static IntegerMap parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static IntegerMap parseFrom(InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static IntegerMap parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Reads a varint length first and then exactly that many bytes, so several messages can be
     * read back to back from one stream.
     */
    public static IntegerMap parseDelimitedFrom(InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static IntegerMap parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static IntegerMap parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static IntegerMap parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public IntegerMapBuilder newBuilderForType() { return newBuilder(); }
    public static IntegerMapBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static IntegerMapBuilder newBuilder(IntegerMap prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeIntegerMap(prototype);
    }
    public IntegerMapBuilder toBuilder() {
      // Other messages are copied by merging, which skips default-valued fields; a fresh builder
      // already holds those defaults, so the copy is exact.
      return this == DEFAULT_INSTANCE
          ? new IntegerMapBuilder() : new IntegerMapBuilder().mergeIntegerMap(this);
    }

    protected IntegerMapBuilder newBuilderForType(
        GeneratedMessage.BuilderParent parent) {
      IntegerMapBuilder builder = new IntegerMapBuilder(parent);
      return builder;
    }
    /**
     * Keeps its own key_ and value_; buildPartial snapshots them into a new message, so later
     * setter calls do not change messages already built.
     */
    public static final class IntegerMapBuilder extends
        com.google.protobuf.GeneratedMessage.Builder<IntegerMapBuilder> implements
        IntegerMapOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return IntegerMapProto.getIntegerMapDescriptor();
      }

      protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return IntegerMapProto.getFieldAccessorTable()
            .ensureFieldAccessorsInitialized(
                IntegerMap.class, IntegerMapBuilder.class);
      }

      private IntegerMapBuilder() {
        maybeForceBuilderInitialization();
      }

      private IntegerMapBuilder(
          GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        IntegerMap.isAlwaysUseFieldBuilders();
      }
      public IntegerMapBuilder clear() {
        super.clear();
        key_ = "";
        value_ = 0;
        return this;
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return IntegerMapProto.getIntegerMapDescriptor();
      }

      public IntegerMap getDefaultInstanceForType() {
        return IntegerMap.getDefaultInstance();
      }

      /**
       * isInitialized is always true here, so build never throws and returns the same result as
       * buildPartial.
       */
      public IntegerMap build() {
        IntegerMap result = buildPartial();
        if (!result.isInitialized()) {
          throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }
      public IntegerMap buildPartial() {
        IntegerMap result = new IntegerMap(this);
        IntegerMap.setRawKey(result, key_);
        IntegerMap.setRawValue(result, value_);
        onBuilt();
        return result;
      }

      /**
       * Other message types fall back to the superclass's reflective merge.
       */
      public IntegerMapBuilder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof IntegerMap) {
          return mergeIntegerMap((IntegerMap)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Only non-default fields overwrite. Merging key "" and value 3 into a builder holding "a"
       * and 5 leaves key "a" and sets value 3, so clearing takes clearKey or clearValue. Merging
       * the default instance returns with no change notification.
       */
      public IntegerMapBuilder mergeIntegerMap(IntegerMap other) {
        if (other == IntegerMap.getDefaultInstance()) return this;
        if (!other.getKey().isEmpty()) {
          key_ = IntegerMap.getRawKey(other);
          onChanged();
        }
        if (other.getValue() != 0) {
          setValue(other.getValue());
        }
        onChanged();
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * If parsing fails partway, the finally block still merges the fields decoded so far before
       * the exception propagates, leaving the builder partly updated.
       */
      public IntegerMapBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        IntegerMap parsedMessage = null;
        try {
          parsedMessage = (IntegerMap) IntegerMap.getParserInstance().parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (IntegerMap) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeIntegerMap(parsedMessage);
          }
        }
        return this;
      }
      private Object key_ = "";
      public String getKey() {
        Object ref = key_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          key_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getKeyBytes() {
        Object ref = key_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          key_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public IntegerMapBuilder setKey(
          String value) {
        // An empty string is accepted; it equals the default, so it is left out when serialized.
        if (value == null) {
    throw new NullPointerException();
  }
  
        key_ = value;
        onChanged();
        return this;
      }
      public IntegerMapBuilder clearKey() {
        
        key_ = getDefaultInstance().getKey();
        onChanged();
        return this;
      }
      public IntegerMapBuilder setKeyBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 throws before key_ changes, leaving the builder as it was.
  IntegerMap.checkUtf8(value);
        
        key_ = value;
        onChanged();
        return this;
      }

      private int value_ ;
      public int getValue() {
        return value_;
      }
      public IntegerMapBuilder setValue(int value) {
        
        // Any int is accepted; zero equals the default and is left out when serialized.
        value_ = value;
        onChanged();
        return this;
      }
      public IntegerMapBuilder clearValue() {
        
        value_ = 0;
        onChanged();
        return this;
      }

      /**
       * Both methods ignore the given set and return the builder unchanged, so unknown fields are
       * never stored.
       */
      public final IntegerMapBuilder setUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return this;
      }

      public final IntegerMapBuilder mergeUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return this;
      }
    }

    /**
     * Built in the static block below with an empty key and zero value; toBuilder and
     * mergeIntegerMap compare against it by identity.
     */
    private static final IntegerMap DEFAULT_INSTANCE;
    public static IntegerMap getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<IntegerMap> PARSER = new AbstractParser<IntegerMap>() {
      @Override
      public IntegerMap parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        try {
          return new IntegerMap(input, extensionRegistry);
        } catch (RuntimeException e) {
          // Restores the checked exception that the constructor wrapped, together with its partial
          // message; other runtime exceptions pass through unchanged.
          if (e.getCause() instanceof com.google.protobuf.InvalidProtocolBufferException) {
            throw (com.google.protobuf.InvalidProtocolBufferException) e.getCause();
          }
          throw e;
        }
      }
    };

    /**
     * Returns the raw Parser type; the builder's mergeFrom casts its result to IntegerMap.
     */
    static Parser getParserInstance() {
      return PARSER;
    }

    public static Parser<IntegerMap> parser() {
      return PARSER;
    }

    public IntegerMap getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    static {
      DEFAULT_INSTANCE = new IntegerMap();
    }

  }

  /**
   * Read-only view shared by the message and its builder, so callers can read either one through
   * the same type.
   */
  public static interface IntegerMapOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    String getKey();
    ByteString
        getKeyBytes();
    int getValue();
  }
}
