/*
 * Defines a protocol buffer message carrying ten scalar fields (four strings, two 64-bit integers,
 * three 32-bit integers and one boolean), plus its Builder and parser, on top of the protobuf Java
 * runtime. The static block at the end of the outer class builds the file descriptor from embedded
 * serialized data and then fills in the message descriptor and field accessor table, which the
 * reflective methods need. A message is either assembled through Builder and copied out by
 * buildPartial, or read by PARSER, which runs the stream constructor tag by tag. Once built, a
 * message does not change its field values; writeTo and getSerializedSize encode only fields that
 * differ from their defaults, and both walk the fields in the same order.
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

/**
 * Holds only static members and the nested types; the private constructor below keeps it from
 * being instantiated.
 */
public final class AuthJwtTokenResultProto {
  private AuthJwtTokenResultProto() {}

  /**
   * Null until the static block at the bottom of the outer class runs; every getDescriptor and
   * accessor-table lookup reads this field.
   */
  private static Descriptors.Descriptor internal_static_data_data_trans_AuthJWTTokenResult_descriptor;
    private static GeneratedMessage.FieldAccessorTable
            internal_static_data_data_trans_AuthJWTTokenResult_fieldAccessorTable;

  /**
   * Assigned inside the assigner callback in the static block, before the message descriptor is
   * taken from it.
   */
  private static Descriptors.FileDescriptor fileDescriptor;

  public static Descriptors.FileDescriptor
      getFileDescriptor() {
    return fileDescriptor;
  }

  /**
   * Empty body, so the registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
          ExtensionRegistry registry) {
  }

  /**
   * Implemented by both the message and its Builder, so callers can read fields from either
   * through one type.
   */
  public interface AuthJwtTokenResultOrBuilder extends
       MessageOrBuilder {

    String getJwtToken();
    ByteString
    getJwtTokenBytes();

      long getExpires();
    String getShortId();
    ByteString
    getShortIdBytes();

      int getUserStatus();
    String getExpiredTime();
    ByteString
    getExpiredTimeBytes();

      boolean getResult();
      int getCode();
    String getScopes();
    ByteString
    getScopesBytes();

      long getCurrentTime();
      int getPurchaseTimes();
  }
  
  /**
   * Parsing, building and merging all produce instances of this class; none of its public methods
   * changes a field after the instance is returned.
   */
  public static final class AuthJwtTokenResult extends GeneratedMessage implements AuthJwtTokenResultOrBuilder {
    private AuthJwtTokenResult(GeneratedMessage.Builder<?> builder) {
      super(builder);
    }
    /**
     * Sets each field to its proto3 default; DEFAULT_INSTANCE is built this way, and the parsing
     * constructor calls it first.
     */
    private AuthJwtTokenResult() {
      jwtToken_ = "";
      expires_ = 0L;
      shortId_ = "";
      userStatus_ = 0;
      expiredTime_ = "";
      result_ = false;
      code_ = 0;
      scopes_ = "";
      currentTime_ = 0L;
      purchaseTimes_ = 0;
    }

    /**
     * Unknown fields met while parsing are skipped rather than stored, so this returns the shared
     * empty set and re-encoding a parsed message drops them.
     */
    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return UnknownFieldSet.getDefaultInstance();
    }
    // Reads fields until the end tag; unknown fields are skipped, parse errors are wrapped for the parser to unwrap.
    private AuthJwtTokenResult(CodedInputStream input,ExtensionRegistryLite extensionRegistry) {
      // Fields that never appear in the input keep the defaults set here.
      this();
      boolean done = false;
      try {
        while (!done) {
          // A tag is the field number shifted left three bits, ORed with the wire type; readTag
          // returns 0 once the input is used up, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // The position of default among the case labels does not change which label matches; a
            // tag with no case is skipped, and skipField returning false (an end-group tag) also
            // ends the loop.
            default: {
              if (!input.skipField(tag)) {
                done = true;
              }
              break;
            }
            // 10 is field 1 with wire type 2, length-delimited; the read rejects bytes that are
            // not valid UTF-8 by throwing InvalidProtocolBufferException. If a field appears
            // twice, the later value replaces the earlier one.
            case 10: {
              jwtToken_ = input.readStringRequireUtf8();
              break;
            }
              // 16 is field 2 with wire type 0, a varint; each numeric case below follows the same
              // rule, e.g. 56 is 7 << 3.
              case 16: {
                  expires_ = input.readInt64();
                  break;
              }
            case 26: {
              shortId_ = input.readStringRequireUtf8();
              break;
            }
              case 32: {
                  userStatus_ = input.readInt32();
                  break;
              }
            case 42: {
              expiredTime_ = input.readStringRequireUtf8();
              break;
            }
              // 48 is field 6, varint; any nonzero varint reads as true.
              case 48: {
                  result_ = input.readBool();
                  break;
              }
              case 56: {
                  code_ = input.readInt32();
                  break;
              }
            case 66: {
              scopes_ = input.readStringRequireUtf8();
              break;
            }
              case 72: {
                  currentTime_ = input.readInt64();
                  break;
              }
              // 80 is field 10 shifted by three, varint.
              case 80: {
                  purchaseTimes_ = input.readInt32();
                  break;
              }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The constructor cannot throw the checked exception through PARSER's signature, so it is
        // wrapped; setUnfinishedMessage attaches this partly filled message so Builder.mergeFrom
        // can still recover the fields read so far.
        throw new RuntimeException(e.setUnfinishedMessage(this));
      } catch (IOException e) {
        // Other I/O failures are converted to a protocol exception first, so PARSER unwraps them
        // in the same way.
        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
      } finally {
        // This runs whether the parse succeeds or fails, so a partial message returned through the
        // exception is finished too.
        // A message without extensions has nothing to make immutable (the runtime dropped that call).
      }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
      return internal_static_data_data_trans_AuthJWTTokenResult_descriptor;
    }

    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return internal_static_data_data_trans_AuthJWTTokenResult_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              AuthJwtTokenResult.class, Builder.class);
    }

    /**
     * Each field-number constant matches the number encoded in the parsing tags and passed to
     * writeTo, here 1 and tag 10.
     */
    public static final int JWTTOKEN_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; volatile makes a representation swapped by one getter
     * visible to other threads.
     */
    private volatile Object jwtToken_;

    /**
     * When the field holds bytes from parsing, they are decoded once and the String is cached in
     * place of them.
     */
    public String getJwtToken() {
      Object ref = jwtToken_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        String s = ((ByteString) ref).toStringUtf8();
        jwtToken_ = s;
        return s;
      }
    }

    /**
     * Encodes the String to UTF-8 and caches the ByteString; writeTo and getSerializedSize call
     * this, so one encoding serves both.
     */
    public ByteString
    getJwtTokenBytes() {
      Object ref = jwtToken_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        jwtToken_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

      public static final int EXPIRES_FIELD_NUMBER = 2;
      private long expires_;
     
      public long getExpires() {
          return expires_;
      }

    public static final int SHORTID_FIELD_NUMBER = 3;
    private volatile Object shortId_;

    public String getShortId() {
      Object ref = shortId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        String s = ((ByteString) ref).toStringUtf8();
        shortId_ = s;
        return s;
      }
    }

    public ByteString
    getShortIdBytes() {
      Object ref = shortId_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        shortId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

      public static final int USERSTATUS_FIELD_NUMBER = 4;
      private int userStatus_;
     
      public int getUserStatus() {
          return userStatus_;
      }

    public static final int EXPIREDTIME_FIELD_NUMBER = 5;
    private volatile Object expiredTime_;

    public String getExpiredTime() {
      Object ref = expiredTime_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        String s = ((ByteString) ref).toStringUtf8();
        expiredTime_ = s;
        return s;
      }
    }

    public ByteString
    getExpiredTimeBytes() {
      Object ref = expiredTime_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        expiredTime_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

      public static final int RESULT_FIELD_NUMBER = 6;
      private boolean result_;
          public boolean getResult() {
          return result_;
      }

      public static final int CODE_FIELD_NUMBER = 7;
      private int code_;
          public int getCode() {
          return code_;
      }

    public static final int SCOPES_FIELD_NUMBER = 8;
    private volatile Object scopes_;

    public String getScopes() {
      Object ref = scopes_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        String s = ((ByteString) ref).toStringUtf8();
        scopes_ = s;
        return s;
      }
    }

    public ByteString
    getScopesBytes() {
      Object ref = scopes_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        scopes_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

      public static final int CURRENTTIME_FIELD_NUMBER = 9;
      private long currentTime_;
     
      public long getCurrentTime() {
          return currentTime_;
      }

      public static final int PURCHASETIMES_FIELD_NUMBER = 10;
      private int purchaseTimes_;
     
      public int getPurchaseTimes() {
          return purchaseTimes_;
      }

    /**
     * -1 means not yet checked, 1 true, 0 false; no code path stores 0, so the check records 1 and
     * returns true.
     */
    private byte memoizedIsInitialized = -1;
    
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }
      
      memoizedIsInitialized = 1;
      return true;
    }

    
    /**
     * Proto3 rule: a field equal to its default (empty string, 0 or false) is not written. For a
     * message with only code set to 5, the output is the two bytes 0x38 0x05, tag 56 followed by
     * the varint.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Testing the byte form leaves jwtToken_ holding a ByteString, which writeString then writes
      // directly.
      if (!getJwtTokenBytes().isEmpty()) {
        GeneratedMessage.writeString(
            output, 1, jwtToken_);
      }
      if (expires_ != 0L) {
        output.writeInt64(2, expires_);
      }
      if (!getShortIdBytes().isEmpty()) {
        GeneratedMessage.writeString(
            output, 3, shortId_);
      }
      if (userStatus_ != 0) {
        output.writeInt32(4, userStatus_);
      }
      if (!getExpiredTimeBytes().isEmpty()) {
        GeneratedMessage.writeString(
            output, 5, expiredTime_);
      }
      // Only true is ever written, as tag 48 and one byte.
      if (result_ != false) {
        output.writeBool(6, result_);
      }
      if (code_ != 0) {
        output.writeInt32(7, code_);
      }
      if (!getScopesBytes().isEmpty()) {
        GeneratedMessage.writeString(
            output, 8, scopes_);
      }
      if (currentTime_ != 0L) {
        output.writeInt64(9, currentTime_);
      }
      if (purchaseTimes_ != 0) {
        output.writeInt32(10, purchaseTimes_);
      }
    }

    /**
     * The cached size in memoizedSize is -1 until first computed; because the message does not
     * change afterwards, the stored value stays correct. Example: jwtToken "abc" alone gives 1 tag
     * byte + 1 length byte + 3 = 5.
     */
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!getJwtTokenBytes().isEmpty()) {
        size += GeneratedMessage.computeStringSize(1, jwtToken_);
      }
      if (expires_ != 0L) {
        size += CodedOutputStream.computeInt64Size(2, expires_);
      }
      if (!getShortIdBytes().isEmpty()) {
        size += GeneratedMessage.computeStringSize(3, shortId_);
      }
      // Int32 sizes depend on the value: a negative userStatus is encoded as a ten-byte varint,
      // while values 0 to 127 take one byte after the tag.
      if (userStatus_ != 0) {
        size += CodedOutputStream.computeInt32Size(4, userStatus_);
      }
      if (!getExpiredTimeBytes().isEmpty()) {
        size += GeneratedMessage.computeStringSize(5, expiredTime_);
      }
      if (result_ != false) {
        size += CodedOutputStream.computeBoolSize(6, result_);
      }
      if (code_ != 0) {
        size += CodedOutputStream.computeInt32Size(7, code_);
      }
      if (!getScopesBytes().isEmpty()) {
        size += GeneratedMessage.computeStringSize(8, scopes_);
      }
      if (currentTime_ != 0L) {
        size += CodedOutputStream.computeInt64Size(9, currentTime_);
      }
      if (purchaseTimes_ != 0) {
        size += CodedOutputStream.computeInt32Size(10, purchaseTimes_);
      }
      // Must hold the same total that writeTo produces, since callers use it to size buffers and
      // length prefixes.
      memoizedSize = size;
      return size;
    }

    /**
     * Fixed at 0 for Java serialization of this class.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Every parseFrom and parseDelimitedFrom overload hands the input to PARSER; the delimited
     * forms read a varint length prefix and then that many bytes.
     */
    public static AuthJwtTokenResult parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static AuthJwtTokenResult parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AuthJwtTokenResult parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static AuthJwtTokenResult parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AuthJwtTokenResult parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static AuthJwtTokenResult parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static AuthJwtTokenResult parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static AuthJwtTokenResult parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static AuthJwtTokenResult parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static AuthJwtTokenResult parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Each of these starts from a fresh Builder holding defaults.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies only the prototype's non-default fields, following mergeResult's rules.
     */
    public static Builder newBuilder(AuthJwtTokenResult prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeResult(prototype);
    }
    /**
     * The default instance has nothing to copy, so the merge is skipped for it.
     */
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeResult(this);
    }

    /**
     * The parent receives change notifications when this Builder is nested inside another builder.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of the message: it keeps its own copy of each field, and buildPartial
     * copies them into a new message.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> implements AuthJwtTokenResultOrBuilder {
      public static final Descriptors.Descriptor
      getDescriptor() {
        return internal_static_data_data_trans_AuthJWTTokenResult_descriptor;
      }

      protected FieldAccessorTable
      internalGetFieldAccessorTable() {
        return internal_static_data_data_trans_AuthJWTTokenResult_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                AuthJwtTokenResult.class, Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The if body is empty, so both constructors end with nothing extra initialized.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      /**
       * super.clear resets base-class state first; then each field returns to the same default the
       * message's no-argument constructor uses.
       */
      public Builder clear() {
        super.clear();
        jwtToken_ = "";

          expires_ = 0L;

        shortId_ = "";

          userStatus_ = 0;

        expiredTime_ = "";

          result_ = false;

          code_ = 0;

        scopes_ = "";

          currentTime_ = 0L;

          purchaseTimes_ = 0;

        return this;
      }

      public Descriptors.Descriptor
      getDescriptorForType() {
        return internal_static_data_data_trans_AuthJWTTokenResult_descriptor;
      }

      public AuthJwtTokenResult getDefaultInstanceForType() {
        return AuthJwtTokenResult.getDefaultInstance();
      }

      /**
       * Because isInitialized returns true, the exception branch is not reached here and build
       * returns the same message as buildPartial.
       */
      public AuthJwtTokenResult build() {
        AuthJwtTokenResult result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * String fields are copied as references to String or ByteString objects, both immutable, so
       * later changes to the Builder leave the built message as it was.
       */
      public AuthJwtTokenResult buildPartial() {
        AuthJwtTokenResult result = new AuthJwtTokenResult(this);
        result.jwtToken_ = jwtToken_;
          result.expires_ = expires_;
        result.shortId_ = shortId_;
          result.userStatus_ = userStatus_;
        result.expiredTime_ = expiredTime_;
          result.result_ = result_;
          result.code_ = code_;
        result.scopes_ = scopes_;
          result.currentTime_ = currentTime_;
          result.purchaseTimes_ = purchaseTimes_;
        onBuilt();
        return result;
      }

      /**
       * A message of this exact type takes the field-by-field path below; any other Message goes
       * through the base class's reflective merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof AuthJwtTokenResult) {
          return mergeResult((AuthJwtTokenResult)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Proto3 merge: each non-default field of other overwrites the Builder's value, and default
       * fields leave it alone. Example: Builder code 3, other code 0 with scopes "a" ends with
       * code 3 and scopes "a", so merging cannot reset a field to its default.
       */
      public Builder mergeResult(AuthJwtTokenResult other) {
        if (other == AuthJwtTokenResult.getDefaultInstance()) return this;
        if (!other.getJwtToken().isEmpty()) {
          // Copies the raw field object, String or ByteString, rather than the getter's result,
          // after the getter has already cached a String in other.
          jwtToken_ = other.jwtToken_;
          onChanged();
        }
        if (other.getExpires() != 0L) {
          setExpires(other.getExpires());
        }
        if (!other.getShortId().isEmpty()) {
          shortId_ = other.shortId_;
          onChanged();
        }
        if (other.getUserStatus() != 0) {
          setUserStatus(other.getUserStatus());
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
        if (!other.getScopes().isEmpty()) {
          scopes_ = other.scopes_;
          onChanged();
        }
        if (other.getCurrentTime() != 0L) {
          setCurrentTime(other.getCurrentTime());
        }
        if (other.getPurchaseTimes() != 0) {
          setPurchaseTimes(other.getPurchaseTimes());
        }
        // onChanged runs here even when nothing was copied, unless other is the default instance
        // itself.
        onChanged();
        return this;
      }

      /**
       * The message has no required fields, so a Builder is ready to build in any state.
       */
      public final boolean isInitialized() {
        return true;
      }

      // Merges whatever was parsed, even when parsing fails part way.
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // On a parse failure the finally block merges the unfinished message before the exception
        // propagates, so the Builder keeps every field read before the error.
        AuthJwtTokenResult parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (AuthJwtTokenResult) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeResult(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Same String-or-ByteString convention as the message, starting from the empty default.
       */
      private Object jwtToken_ = "";

      public String getJwtToken() {
        Object ref = jwtToken_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          jwtToken_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getJwtTokenBytes() {
        Object ref = jwtToken_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          jwtToken_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Null is rejected with NullPointerException; an empty string is allowed and equals the
       * default, so writeTo then omits the field.
       */
      public Builder setJwtToken(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  
        jwtToken_ = value;
        onChanged();
        return this;
      }
      public Builder clearJwtToken() {
        
        // The default instance's value is the empty string, so this matches setting "".
        jwtToken_ = getDefaultInstance().getJwtToken();
        onChanged();
        return this;
      }
      /**
       * The bytes are checked for valid UTF-8 before being stored, so the message never holds a
       * string field that cannot be decoded.
       */
      public Builder setJwtTokenBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  AbstractMessageLite.checkByteStringIsUtf8(value);
        
        jwtToken_ = value;
        onChanged();
        return this;
      }

        private long expires_ ;
          public long getExpires() {
          return expires_;
      }
          /**
           * Any long is accepted; 0 behaves like clearExpires, because writeTo skips a zero.
           */
          public Builder setExpires(long value) {

        expires_ = value;
        onChanged();
        return this;
      }
          public Builder clearExpires() {

        expires_ = 0L;
        onChanged();
        return this;
      }

      private Object shortId_ = "";

      public String getShortId() {
        Object ref = shortId_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          shortId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getShortIdBytes() {
        Object ref = shortId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          shortId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setShortId(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  
        shortId_ = value;
        onChanged();
        return this;
      }
      public Builder clearShortId() {
        
        shortId_ = getDefaultInstance().getShortId();
        onChanged();
        return this;
      }
      public Builder setShortIdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  AbstractMessageLite.checkByteStringIsUtf8(value);
        
        shortId_ = value;
        onChanged();
        return this;
      }

        private int userStatus_ ;
          public int getUserStatus() {
          return userStatus_;
      }
          /**
           * No range check: negative values are stored and later take a ten-byte varint on the
           * wire.
           */
          public Builder setUserStatus(int value) {

        userStatus_ = value;
        onChanged();
        return this;
      }
          public Builder clearUserStatus() {

        userStatus_ = 0;
        onChanged();
        return this;
      }

      private Object expiredTime_ = "";

      public String getExpiredTime() {
        Object ref = expiredTime_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          expiredTime_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getExpiredTimeBytes() {
        Object ref = expiredTime_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          expiredTime_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setExpiredTime(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  
        expiredTime_ = value;
        onChanged();
        return this;
      }
      public Builder clearExpiredTime() {
        
        expiredTime_ = getDefaultInstance().getExpiredTime();
        onChanged();
        return this;
      }
      public Builder setExpiredTimeBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  AbstractMessageLite.checkByteStringIsUtf8(value);
        
        expiredTime_ = value;
        onChanged();
        return this;
      }

        private boolean result_ ;
          public boolean getResult() {
          return result_;
      }
          /**
           * Setting false is indistinguishable from never setting the field once the message is
           * encoded.
           */
          public Builder setResult(boolean value) {

        result_ = value;
        onChanged();
        return this;
      }
          public Builder clearResult() {

        result_ = false;
        onChanged();
        return this;
      }

        private int code_ ;
          public int getCode() {
          return code_;
      }
          public Builder setCode(int value) {

        code_ = value;
        onChanged();
        return this;
      }
          public Builder clearCode() {

        code_ = 0;
        onChanged();
        return this;
      }

      private Object scopes_ = "";

      public String getScopes() {
        Object ref = scopes_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          scopes_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getScopesBytes() {
        Object ref = scopes_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          scopes_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setScopes(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  
        scopes_ = value;
        onChanged();
        return this;
      }
      public Builder clearScopes() {
        
        scopes_ = getDefaultInstance().getScopes();
        onChanged();
        return this;
      }
      public Builder setScopesBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  AbstractMessageLite.checkByteStringIsUtf8(value);
        
        scopes_ = value;
        onChanged();
        return this;
      }

        private long currentTime_ ;
          public long getCurrentTime() {
          return currentTime_;
      }
          public Builder setCurrentTime(long value) {

        currentTime_ = value;
        onChanged();
        return this;
      }
          public Builder clearCurrentTime() {

        currentTime_ = 0L;
        onChanged();
        return this;
      }

        private int purchaseTimes_ ;
          public int getPurchaseTimes() {
          return purchaseTimes_;
      }
          /**
           * Same rules as the other int32 setters: any int is stored, and 0 is not encoded.
           */
          public Builder setPurchaseTimes(int value) {

        purchaseTimes_ = value;
        onChanged();
        return this;
      }
          public Builder clearPurchaseTimes() {

        purchaseTimes_ = 0;
        onChanged();
        return this;
      }
      /**
       * Both unknown-field methods ignore their argument and return this, in line with the message
       * not keeping unknown fields.
       */
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return this;
      }

      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return this;
      }


    }

    /**
     * Shared instance that toBuilder and mergeResult compare by identity to skip copying.
     */
    private static final AuthJwtTokenResult DEFAULT_INSTANCE;
    static {
       DEFAULT_INSTANCE = new AuthJwtTokenResult();
    }

    public static AuthJwtTokenResult getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * PARSER is the single entry point for every parseFrom overload and for Builder.mergeFrom; it
     * runs the stream constructor.
     */
    private static final Parser<AuthJwtTokenResult> PARSER = new AbstractParser<AuthJwtTokenResult>() {
      @Override
      public AuthJwtTokenResult parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        try {
          return new AuthJwtTokenResult(input, extensionRegistry);
        } catch (RuntimeException e) {
          // The parsing constructor wraps protocol errors; rethrow them unwrapped.
          if (e.getCause() instanceof InvalidProtocolBufferException) {
            throw (InvalidProtocolBufferException) e.getCause();
          }
          // Runtime exceptions whose cause is not a protocol error are rethrown as they are.
          throw e;
        }
      }
    };

    /**
     * Returns the same PARSER as getParserForType, so reading through either gives identical
     * results.
     */
    public static Parser<AuthJwtTokenResult> parser() {
      return PARSER;
    }

    @Override
    public Parser<AuthJwtTokenResult> getParserForType() {
      return PARSER;
    }

    public AuthJwtTokenResult getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  static {
    // The serialized file descriptor, split across string literals; the runtime parses it below
    // instead of reading any .proto file.
    String[] descriptorData = {
        "\n\030authJWTTokenResult.proto\022\017data.data_tr" +
        "ans\"\313\001\n\022AuthJWTTokenResult\022\020\n\010jwtToken\030" +
        "\001 \001(\t\022\017\n\007expires\030\002 \001(\003\022\017\n\007shortId\030\003 \001(\t" +
        "\022\022\n\nuserStatus\030\004 \001(\005\022\023\n\013expiredTime\030\005 \001(" +
        "\t\022\016\n\006result\030\006 \001(\010\022\014\n\004code\030\007 \001(\005\022\016\n\006scope" +
        "s\030\010 \001(\t\022\023\n\013currentTime\030\t \001(\003\022\025\n\rpurchas" +
        "eTimes\030\n \001(\005b\006proto3"
    };
    // The callback only stores the built descriptor; returning null supplies no extension registry
    // back to the runtime.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(
                Descriptors.FileDescriptor descriptor) {
              fileDescriptor = descriptor;
              return null;
            }
          };
    // The empty array means this descriptor is built without depending on any other file
    // descriptor.
    assigner.assignDescriptors(Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }));
    // The first message type in the file becomes the descriptor returned by getDescriptor and
    // getDescriptorForType.
    internal_static_data_data_trans_AuthJWTTokenResult_descriptor =
      getFileDescriptor().getMessageTypes().get(0);
        // The names are matched to the descriptor's fields by position and turned into accessor
        // lookups on the message and Builder classes when ensureFieldAccessorsInitialized first
        // runs, so renaming a getter or reordering this array breaks reflective access.
        internal_static_data_data_trans_AuthJWTTokenResult_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
            internal_static_data_data_trans_AuthJWTTokenResult_descriptor,
            new String[] {"JwtToken", "Expires", "ShortId", "UserStatus", "ExpiredTime", "Result", "Code", "Scopes", "CurrentTime", "PurchaseTimes", });
  }

}
