/*
 * Holds the protocol buffer message data.data_trans.AuthUserAccelStatusResult, which carries
 * shortId and expiredTime strings, status and code int32 values and a result flag, together with
 * its Builder, its parser and the read-only interface both implement. Static setup first builds
 * the file descriptor and the reflection accessor table that getDescriptor and
 * internalGetFieldAccessorTable hand out. Bytes are read by PARSER, which runs the private stream
 * constructor tag by tag; messages are written by writeTo, and getSerializedSize computes and
 * caches their encoded length. Values are set on a Builder and copied into a message by
 * buildPartial, and fields holding their default value are skipped on the wire. Unknown fields are
 * read past and not kept.
 */
package data.data_trans;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

public final class AuthUserAccelStatusResultOuterClass {
  /**
   * Descriptor of the one message type in this file, set once by the static block below.
   */
  private static Descriptors.Descriptor
    internal_static_data_data_trans_AuthUserAccelStatusResult_descriptor;
  /**
   * Reflection table mapping the five field names to accessor methods on the message and builder
   * classes; the accessors are bound lazily by ensureFieldAccessorsInitialized.
   */
  private static GeneratedMessage.FieldAccessorTable
    internal_static_data_data_trans_AuthUserAccelStatusResult_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the file descriptor, kept as split string literals;
    // internalBuildGeneratedFileFrom parses it back, here with an empty dependency array.
    String[] descriptorData = {
      "\n\037authUserAccelStatusResult.proto\022\017data.d" +
      "ata_trans\"o\n\031AuthUserAccelStatusResult\022\017" +
      "\n\007shortId\030\001 \001(\t\022\016\n\006status\030\002 \001(\005\022\023\n\013expir" +
      "edTime\030\003 \001(\t\022\016\n\006result\030\004 \001(\b\022\014\n\004code\030\005 \001" +
      "(\005b\006proto3"
    };
    // The runtime builds the file descriptor and hands it back (it no longer calls an assigner).
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    // The file declares one message, so index 0 is AuthUserAccelStatusResult; the accessor table
    // below is built against this descriptor, so this assignment must come first.
    internal_static_data_data_trans_AuthUserAccelStatusResult_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names are the camel-cased field names in field-number order; the table uses them to find
    // getShortId, setShortId and the like by reflection.
    internal_static_data_data_trans_AuthUserAccelStatusResult_fieldAccessorTable = new
        GeneratedMessage.FieldAccessorTable(
        internal_static_data_data_trans_AuthUserAccelStatusResult_descriptor,
        new String[] { "ShortId", "Status", "ExpiredTime", "Result", "Code", });
  }

  // @@protoc_insertion_point(outer_class_scope)
  private AuthUserAccelStatusResultOuterClass() {}

  /**
   * No extensions are declared, so there is nothing to add to the registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Protobuf type {@code data.data_trans.AuthUserAccelStatusResult}
   */
  public  static final class AuthUserAccelStatusResult extends
  GeneratedMessage implements
      // @@protoc_insertion_point(message_implements:data.data_trans.AuthUserAccelStatusResult)
      AuthUserAccelStatusResultOrBuilder {
    // Use AuthUserAccelStatusResult.newBuilder() to construct.
    private  AuthUserAccelStatusResult(GeneratedMessage.Builder<?> builder) {
      // Used by Builder.buildPartial, which then copies the field values in itself.
      super(builder);
    }
    /**
     * Sets every field to its proto3 default; DEFAULT_INSTANCE and the parsing constructor both
     * start from here.
     */
    private  AuthUserAccelStatusResult() {
      shortId_ = "";
      status_ = 0;
      expiredTime_ = "";
      result_ = false;
      code_ = 0;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      // Unknown fields are never stored, because the parser skips them, so this always reports an
      // empty set and they are not written back out.
      return UnknownFieldSet.getDefaultInstance();
    }
    private  AuthUserAccelStatusResult(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry){
      // Starting from defaults means any field absent from the input keeps its default value.
      this();
      try {
        boolean done = false;
        // Each tag is the field number shifted left three bits, ORed with the wire type; a field
        // that appears twice keeps the last value read.
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of the input, which ends the loop.
            case 0:
              done = true;
              break;
            default: {
              // Unknown field numbers are skipped; skipField returns false on an end-group tag,
              // which also stops reading.
              if (!input.skipField(tag)) {
                done = true;
              }
              break;
            }
            // 10 = field 1 << 3 | wire type 2 (length-delimited), so this is shortId.
            case 10: {
              // Invalid UTF-8 makes this throw InvalidProtocolBufferException.
              String s = input.readStringRequireUtf8();

              shortId_ = s;
              break;
            }
            // 16 = field 2 << 3 | wire type 0 (varint), so this is status.
            case 16: {

              status_ = input.readInt32();
              break;
            }
            // 26 = field 3 << 3 | wire type 2, so this is expiredTime.
            case 26: {
              String s = input.readStringRequireUtf8();

              expiredTime_ = s;
              break;
            }
            // 32 = field 4 << 3 | wire type 0, so this is result.
            case 32: {

              result_ = input.readBool();
              break;
            }
            // 40 = field 5 << 3 | wire type 0, so this is code.
            case 40: {

              code_ = input.readInt32();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Wrapped in an unchecked exception; PARSER.parsePartialFrom unwraps the cause, and
        // setUnfinishedMessage attaches whatever fields were read before the failure.
        throw new RuntimeException(e.setUnfinishedMessage(this));
      } catch (IOException e) {
        // Plain I/O errors become InvalidProtocolBufferException with the same message, so PARSER
        // can unwrap them the same way.
        throw new RuntimeException(
            new InvalidProtocolBufferException(
                e.getMessage()).setUnfinishedMessage(this));
      } finally {
        // A message without extensions has nothing to make immutable (the runtime dropped that call).
      }
    }
    /**
     * Reading the outer class's static field forces the outer static block to run first, so the
     * descriptor is set by then.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
      return AuthUserAccelStatusResultOuterClass.internal_static_data_data_trans_AuthUserAccelStatusResult_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      // Binds the reflective accessors to this class and Builder on first use; later calls get the
      // already bound table.
      return AuthUserAccelStatusResultOuterClass.internal_static_data_data_trans_AuthUserAccelStatusResult_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult.class, AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult.Builder.class);
    }

    public static final int SHORTID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; the getters below convert between them and cache the
     * result, and volatile makes the swapped reference visible to other threads.
     */
    private volatile Object shortId_;
    /**
     * <code>string shortId = 1;</code>
     */
    public String getShortId() {
      // After parsing this is a String, since the parsing constructor stores Strings; a ByteString
      // appears after getShortIdBytes or when a builder held one set through setShortIdBytes.
      Object ref = shortId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        // Decodes as UTF-8 and caches the String, so later calls skip the decoding.
        String s = bs.toStringUtf8();
        shortId_ = s;
        return s;
      }
    }
    /**
     * <code>string shortId = 1;</code>
     */
    public ByteString
    getShortIdBytes() {
      Object ref = shortId_;
      if (ref instanceof String) {
        // Encodes once and caches the bytes; writeTo and getSerializedSize call this on every
        // pass, and the cache spares them repeated encoding.
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        shortId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int STATUS_FIELD_NUMBER = 2;
    private int status_;
    /**
     * <code>int32 status = 2;</code>
     */
    public int getStatus() {
      return status_;
    }

    public static final int EXPIREDTIME_FIELD_NUMBER = 3;
    private volatile Object expiredTime_;
    /**
     * <code>string expiredTime = 3;</code>
     */
    public String getExpiredTime() {
      // Same String and ByteString caching as getShortId.
      Object ref = expiredTime_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        expiredTime_ = s;
        return s;
      }
    }
    /**
     * <code>string expiredTime = 3;</code>
     */
    public ByteString
    getExpiredTimeBytes() {
      // Same caching as getShortIdBytes; writeTo and getSerializedSize use it to test for an empty
      // value.
      Object ref = expiredTime_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        expiredTime_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int RESULT_FIELD_NUMBER = 4;
    private boolean result_;
    /**
     * <code>bool result = 4;</code>
     */
    public boolean getResult() {
      return result_;
    }

    public static final int CODE_FIELD_NUMBER = 5;
    private int code_;
    /**
     * <code>int32 code = 5;</code>
     */
    public int getCode() {
      return code_;
    }

    /**
     * -1 means not yet checked, 1 means true and 0 means false.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // The message has no required fields, so the check always succeeds and is cached as 1.
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
    throws IOException {
      // Proto3 rule: a field equal to its default (empty string, 0, false) is left out, so a
      // message with all defaults writes zero bytes.
      if (!getShortIdBytes().isEmpty()) {
        // The raw field object passed here holds the ByteString just cached by getShortIdBytes.
        GeneratedMessage.writeString(output, 1, shortId_);
      }
      if (status_ != 0) {
        output.writeInt32(2, status_);
      }
      if (!getExpiredTimeBytes().isEmpty()) {
        GeneratedMessage.writeString(output, 3, expiredTime_);
      }
      if (result_ != false) {
        output.writeBool(4, result_);
      }
      if (code_ != 0) {
        output.writeInt32(5, code_);
      }
    }

    public int getSerializedSize() {
      // memoizedSize starts at -1; caching holds because the fields of a built message are not
      // changed afterwards.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!getShortIdBytes().isEmpty()) {
        // Example: shortId "ab" costs 1 tag byte + 1 length byte + 2 data bytes = 4.
        size += GeneratedMessage.computeStringSize(1, shortId_);
      }
      if (status_ != 0) {
        // Example: status 3 costs 1 tag byte + 1 varint byte = 2, while a negative status is
        // sign-extended to 10 varint bytes, 11 in all.
        size += CodedOutputStream.computeInt32Size(2, status_);
      }
      if (!getExpiredTimeBytes().isEmpty()) {
        size += GeneratedMessage.computeStringSize(3, expiredTime_);
      }
      if (result_ != false) {
        // A true result always costs 1 tag byte + 1 value byte = 2.
        size += CodedOutputStream.computeBoolSize(4, result_);
      }
      if (code_ != 0) {
        size += CodedOutputStream.computeInt32Size(5, code_);
      }
      memoizedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      // Every parseFrom overload hands off to PARSER, which throws InvalidProtocolBufferException
      // on malformed input instead of returning a partial message.
      return PARSER.parseFrom(data);
    }
    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then exactly that many bytes as the message, and returns null
     * if the stream is already at its end.
     */
    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Starting from the default instance leaves every field of the new builder at its default.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() {
      // The default instance has nothing to copy, so a fresh Builder is enough; any other message
      // is copied in through mergeFrom.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      // The parent builder is notified through onChanged whenever a field of this builder changes.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code data.data_trans.AuthUserAccelStatusResult}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:data.data_trans.AuthUserAccelStatusResult)
        AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResultOrBuilder {
      public static final Descriptors.Descriptor
      getDescriptor() {
        return AuthUserAccelStatusResultOuterClass.internal_static_data_data_trans_AuthUserAccelStatusResult_descriptor;
      }

      @Override
      protected FieldAccessorTable
      internalGetFieldAccessorTable() {
        return AuthUserAccelStatusResultOuterClass.internal_static_data_data_trans_AuthUserAccelStatusResult_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult.class, AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult.Builder.class);
      }

      // Construct using AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * No field holds a nested message, so there are no field builders to create even when the
       * flag is set.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      public Builder clear() {
        // super.clear resets the base state, and the five fields are then set back to their
        // defaults by hand.
        super.clear();
        shortId_ = "";

        status_ = 0;

        expiredTime_ = "";

        result_ = false;

        code_ = 0;

        return this;
      }

      public Descriptors.Descriptor
      getDescriptorForType() {
        return AuthUserAccelStatusResultOuterClass.internal_static_data_data_trans_AuthUserAccelStatusResult_descriptor;
      }

      public AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult getDefaultInstanceForType() {
        return AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult.getDefaultInstance();
      }

      public AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult build() {
        // This check never fails here, since isInitialized always returns true for this message.
        AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult buildPartial() {
        // Field references are copied as they are; String and ByteString are immutable, so message
        // and builder can share them, and later builder changes do not reach this message.
        AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult result = new AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult(this);
        result.shortId_ = shortId_;
        result.status_ = status_;
        result.expiredTime_ = expiredTime_;
        result.result_ = result_;
        result.code_ = code_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        // A message of the same type takes the field-by-field path below; any other Message goes
        // through the base class's reflective merge.
        if (other instanceof AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult) {
          return mergeFrom((AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult other) {
        // Merging the default instance would change nothing, so it returns at once.
        if (other == AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult.getDefaultInstance()) return this;
        // Only non-default values overwrite: with this builder at status 5 and other at status 0,
        // status stays 5, so a merge never resets a field to its default.
        if (!other.getShortId().isEmpty()) {
          // Copies the raw String-or-ByteString object, so no conversion takes place.
          shortId_ = other.shortId_;
          onChanged();
        }
        if (other.getStatus() != 0) {
          setStatus(other.getStatus());
        }
        if (!other.getExpiredTime().isEmpty()) {
          expiredTime_ = other.expiredTime_;
          onChanged();
        }
        if (other.getResult() != false) {
          setResult(other.getResult());
        }
        if (other.getCode() != 0) {
          setCode(other.getCode());
        }
        onChanged();
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult parsedMessage = null;
        try {
          // parsePartialFrom skips the isInitialized check; the parsed values are merged field by
          // field into this builder in the finally block.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // On a parse error, the fields read before the failure are still merged in by the
          // finally block before the error is rethrown.
          parsedMessage = (AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Same String-or-ByteString storage as the message field, without volatile.
       */
      private Object shortId_ = "";
      /**
       * <code>string shortId = 1;</code>
       */
      public String getShortId() {
        Object ref = shortId_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          shortId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string shortId = 1;</code>
       */
      public ByteString
      getShortIdBytes() {
        Object ref = shortId_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8(
                  (String) ref);
          shortId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string shortId = 1;</code>
       */
      public Builder setShortId(
          String value) {
        // Rejecting null keeps the field a String or ByteString, which the getters' casts rely on.
        if (value == null) {
          throw new NullPointerException();
        }

        shortId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string shortId = 1;</code>
       */
      public Builder clearShortId() {

        // The default instance's value is the empty string.
        shortId_ = getDefaultInstance().getShortId();
        onChanged();
        return this;
      }
      /**
       * <code>string shortId = 1;</code>
       */
      public Builder setShortIdBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Throws IllegalArgumentException if the bytes are not valid UTF-8, which keeps the field
        // decodable by getShortId.
        AbstractMessageLite.checkByteStringIsUtf8(value);

        shortId_ = value;
        onChanged();
        return this;
      }

      private int status_ ;
      /**
       * <code>int32 status = 2;</code>
       */
      public int getStatus() {
        return status_;
      }
      /**
       * <code>int32 status = 2;</code>
       */
      public Builder setStatus(int value) {

        // Any int is accepted; setting 0 has the same effect on the wire as clearing, since 0 is
        // not written.
        status_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>int32 status = 2;</code>
       */
      public Builder clearStatus() {

        status_ = 0;
        onChanged();
        return this;
      }

      private Object expiredTime_ = "";
      /**
       * <code>string expiredTime = 3;</code>
       */
      public String getExpiredTime() {
        Object ref = expiredTime_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          expiredTime_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string expiredTime = 3;</code>
       */
      public ByteString
      getExpiredTimeBytes() {
        Object ref = expiredTime_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8(
                  (String) ref);
          expiredTime_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string expiredTime = 3;</code>
       */
      public Builder setExpiredTime(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }

        expiredTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string expiredTime = 3;</code>
       */
      public Builder clearExpiredTime() {

        expiredTime_ = getDefaultInstance().getExpiredTime();
        onChanged();
        return this;
      }
      /**
       * <code>string expiredTime = 3;</code>
       */
      public Builder setExpiredTimeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Same UTF-8 check as setShortIdBytes.
        AbstractMessageLite.checkByteStringIsUtf8(value);

        expiredTime_ = value;
        onChanged();
        return this;
      }

      private boolean result_ ;
      /**
       * <code>bool result = 4;</code>
       */
      public boolean getResult() {
        return result_;
      }
      /**
       * <code>bool result = 4;</code>
       */
      public Builder setResult(boolean value) {

        // Because false is the default, setting false leaves nothing on the wire.
        result_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>bool result = 4;</code>
       */
      public Builder clearResult() {

        result_ = false;
        onChanged();
        return this;
      }

      private int code_ ;
      /**
       * <code>int32 code = 5;</code>
       */
      public int getCode() {
        return code_;
      }
      /**
       * <code>int32 code = 5;</code>
       */
      public Builder setCode(int value) {

        // As with status, negative values are accepted but take 10 varint bytes on the wire.
        code_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>int32 code = 5;</code>
       */
      public Builder clearCode() {

        code_ = 0;
        onChanged();
        return this;
      }
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        // The set passed in is dropped, since this builder keeps no unknown fields, in line with
        // the message's always-empty getUnknownFields.
        return this;
      }

      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        // Also discards its input, for the same reason.
        return this;
      }


      // @@protoc_insertion_point(builder_scope:data.data_trans.AuthUserAccelStatusResult)
    }

    // @@protoc_insertion_point(class_scope:data.data_trans.AuthUserAccelStatusResult)
    private static final AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult DEFAULT_INSTANCE;
    static {
      // Built with the no-argument constructor, so every field holds its default; newBuilder,
      // toBuilder and the clear methods read from it.
      DEFAULT_INSTANCE = new AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult();
    }

    public static AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<AuthUserAccelStatusResult>
        PARSER = new AbstractParser<AuthUserAccelStatusResult>() {
      public AuthUserAccelStatusResult parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        try {
          // Each call builds a new message straight from the stream through the parsing
          // constructor.
          return new AuthUserAccelStatusResult(input, extensionRegistry);
        } catch (RuntimeException e) {
          // The parsing constructor wraps protocol errors in a RuntimeException.
          if (e.getCause() instanceof InvalidProtocolBufferException) {
            // Rethrows the checked exception the constructor wrapped, with its unfinished message
            // attached.
            throw (InvalidProtocolBufferException) e.getCause();
          }
          // Any other runtime failure propagates unchanged.
          throw e;
        }
      }
    };

    public static Parser<AuthUserAccelStatusResult> parser() {
      return PARSER;
    }

    @Override
    public Parser<AuthUserAccelStatusResult> getParserForType() {
      return PARSER;
    }

    public AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read-only view implemented by both the message and its Builder, so callers can read fields
   * from either one without building.
   */
  public interface AuthUserAccelStatusResultOrBuilder extends
      // @@protoc_insertion_point(interface_extends:data.data_trans.AuthUserAccelStatusResult)
      MessageOrBuilder {

    /**
     * <code>string shortId = 1;</code>
     */
    String getShortId();
    /**
     * <code>string shortId = 1;</code>
     */
    ByteString
    getShortIdBytes();

    /**
     * <code>int32 status = 2;</code>
     */
    int getStatus();

    /**
     * <code>string expiredTime = 3;</code>
     */
    String getExpiredTime();
    /**
     * <code>string expiredTime = 3;</code>
     */
    ByteString
    getExpiredTimeBytes();

    /**
     * <code>bool result = 4;</code>
     */
    boolean getResult();

    /**
     * <code>int32 code = 5;</code>
     */
    int getCode();
  }
}
