package data.data_trans;

import com.google.protobuf.AbstractMessage;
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

public final class MessageUserIdUpdateProto {
    private static Descriptors.FileDescriptor fileDescriptor;
    private static Descriptors.Descriptor messageDescriptor;
    private static GeneratedMessage.FieldAccessorTable fieldAccessorTable;

    // Builds the file descriptor from the serialized proto definition.
    static {
        String[] descriptorData = {"\n\u0019messageUserIdUpdate.proto\u0012\u000fdata.data_trans\"P\n\u0017MessageUserIdUpdateInfo\u0012\u000e\n\u0006userId\u0018\u0001 \u0001(\t\u0012\u0011\n\tserviceId\u0018\u0002 \u0001(\t\u0012\u0012\n\nuserStatus\u0018\u0003 \u0001(\u0005b\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor descriptor) {
                MessageUserIdUpdateProto.assignFileDescriptor(descriptor);
                return null;
            }
        };
        assigner.assignDescriptors(Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0]));
        messageDescriptor = getFileDescriptor().getMessageTypes().get(0);
        fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(messageDescriptor, new String[]{"UserId", "ServiceId", "UserStatus"});
    }

    private MessageUserIdUpdateProto() {
    }

    static Descriptors.Descriptor getMessageDescriptor() {
        return messageDescriptor;
    }

    static GeneratedMessage.FieldAccessorTable getFieldAccessorTable() {
        return fieldAccessorTable;
    }

    static void assignFileDescriptor(Descriptors.FileDescriptor fileDesc) {
        fileDescriptor = fileDesc;
    }

    public static Descriptors.FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public static final class MessageUserIdUpdateInfo extends GeneratedMessage implements MessageUserIdUpdateInfoOrBuilder {
        public static final int USERID_FIELD_NUMBER = 1;
        public static final int SERVICEID_FIELD_NUMBER = 2;
        public static final int USERSTATUS_FIELD_NUMBER = 3;
        private static final long serialVersionUID = 0L;
        private static final MessageUserIdUpdateInfo DEFAULT_INSTANCE = new MessageUserIdUpdateInfo();
        private static final Parser<MessageUserIdUpdateInfo> PARSER = new AbstractParser<MessageUserIdUpdateInfo>() {
            public MessageUserIdUpdateInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                try {
                    return new MessageUserIdUpdateInfo(input, extensionRegistry);
                } catch (RuntimeException ex) {
                    if (ex.getCause() instanceof InvalidProtocolBufferException) {
                        throw (InvalidProtocolBufferException) ex.getCause();
                    } else {
                        throw ex;
                    }
                }
            }
        };
        private byte memoizedIsInitialized;
        private volatile Object userId;
        private volatile Object serviceId;
        private int userStatus;

        private MessageUserIdUpdateInfo() {
            this.memoizedIsInitialized = -1;
            this.userId = "";
            this.serviceId = "";
            this.userStatus = 0;
        }

        private MessageUserIdUpdateInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
            this();
            boolean done = false;

            while (!done) {
                try {
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.userId = input.readStringRequireUtf8();
                                break;
                            case 18:
                                this.serviceId = input.readStringRequireUtf8();
                                break;
                            case 24:
                                this.userStatus = input.readInt32();
                                break;
                            default:
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                } finally {
                    // A message without extensions has nothing to make immutable (the runtime dropped that call).
                }
            }

        }

        private MessageUserIdUpdateInfo(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        static Object getServiceIdRaw(MessageUserIdUpdateInfo message) {
            return message.serviceId;
        }

        static Object getUserIdRaw(MessageUserIdUpdateInfo message) {
            return message.userId;
        }

        static void setServiceIdRaw(MessageUserIdUpdateInfo message, Object serviceId) {
            message.serviceId = serviceId;
        }

        static void setUserIdRaw(MessageUserIdUpdateInfo message, Object userId) {
            message.userId = userId;
        }

        static void setUserStatus(MessageUserIdUpdateInfo message, int userStatus) {
            message.userStatus = userStatus;
        }

        public static MessageUserIdUpdateInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return MessageUserIdUpdateProto.getMessageDescriptor();
        }

        public static MessageUserIdUpdateInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static MessageUserIdUpdateInfoBuilder newBuilder(MessageUserIdUpdateInfo prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeInfo(prototype);
        }

        static Parser getParserInstance() {
            return PARSER;
        }

        public static MessageUserIdUpdateInfo parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static MessageUserIdUpdateInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static MessageUserIdUpdateInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MessageUserIdUpdateInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MessageUserIdUpdateInfo parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static MessageUserIdUpdateInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static MessageUserIdUpdateInfo parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static MessageUserIdUpdateInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static MessageUserIdUpdateInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MessageUserIdUpdateInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Parser<MessageUserIdUpdateInfo> parser() {
            return PARSER;
        }

        public MessageUserIdUpdateInfo getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public Parser<MessageUserIdUpdateInfo> getParserForType() {
            return PARSER;
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getUserIdBytes().isEmpty()) {
                    size += GeneratedMessage.computeStringSize(1, this.userId);
                }

                if (!this.getServiceIdBytes().isEmpty()) {
                    size += GeneratedMessage.computeStringSize(2, this.serviceId);
                }

                if (this.userStatus != 0) {
                    size += CodedOutputStream.computeInt32Size(3, this.userStatus);
                }

                this.memoizedSize = size;
                return size;
            }
        }

        public String getServiceId() {
            Object ref = this.serviceId;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.serviceId = s;
                return s;
            }
        }

        public ByteString getServiceIdBytes() {
            Object ref = this.serviceId;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.serviceId = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public final UnknownFieldSet getUnknownFields() {
            return UnknownFieldSet.getDefaultInstance();
        }

        public String getUserId() {
            Object ref = this.userId;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.userId = s;
                return s;
            }
        }

        public ByteString getUserIdBytes() {
            Object ref = this.userId;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.userId = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public int getUserStatus() {
            return this.userStatus;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            return MessageUserIdUpdateProto.getFieldAccessorTable().ensureFieldAccessorsInitialized(MessageUserIdUpdateInfo.class, MessageUserIdUpdateInfoBuilder.class);
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public MessageUserIdUpdateInfoBuilder newBuilderForType() {
            return newBuilder();
        }

        protected MessageUserIdUpdateInfoBuilder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return new MessageUserIdUpdateInfoBuilder(parent);
        }

        public MessageUserIdUpdateInfoBuilder toBuilder() {
            return this == DEFAULT_INSTANCE ? new MessageUserIdUpdateInfoBuilder() : (new MessageUserIdUpdateInfoBuilder()).mergeInfo(this);
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getUserIdBytes().isEmpty()) {
                GeneratedMessage.writeString(output, 1, this.userId);
            }

            if (!this.getServiceIdBytes().isEmpty()) {
                GeneratedMessage.writeString(output, 2, this.serviceId);
            }

            if (this.userStatus != 0) {
                output.writeInt32(3, this.userStatus);
            }

        }

        public static final class MessageUserIdUpdateInfoBuilder extends GeneratedMessage.Builder<MessageUserIdUpdateInfoBuilder> implements MessageUserIdUpdateInfoOrBuilder {
            private Object userId;
            private Object serviceId;
            private int userStatus;

            private MessageUserIdUpdateInfoBuilder() {
                this.userId = "";
                this.serviceId = "";
                this.maybeForceBuilderInitialization();
            }

            private MessageUserIdUpdateInfoBuilder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                this.userId = "";
                this.serviceId = "";
                this.maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return MessageUserIdUpdateProto.getMessageDescriptor();
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUseFieldBuilders = GeneratedMessage.alwaysUseFieldBuilders;
            }

            public MessageUserIdUpdateInfo build() {
                MessageUserIdUpdateInfo result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public MessageUserIdUpdateInfo buildPartial() {
                MessageUserIdUpdateInfo result = new MessageUserIdUpdateInfo(this);
                MessageUserIdUpdateInfo.setUserIdRaw(result, this.userId);
                MessageUserIdUpdateInfo.setServiceIdRaw(result, this.serviceId);
                MessageUserIdUpdateInfo.setUserStatus(result, this.userStatus);
                this.onBuilt();
                return result;
            }

            public MessageUserIdUpdateInfoBuilder clear() {
                super.clear();
                this.userId = "";
                this.serviceId = "";
                this.userStatus = 0;
                return this;
            }

            public MessageUserIdUpdateInfoBuilder clearServiceId() {
                this.serviceId = MessageUserIdUpdateInfo.getDefaultInstance().getServiceId();
                this.onChanged();
                return this;
            }

            public MessageUserIdUpdateInfoBuilder clearUserId() {
                this.userId = MessageUserIdUpdateInfo.getDefaultInstance().getUserId();
                this.onChanged();
                return this;
            }

            public MessageUserIdUpdateInfoBuilder clearUserStatus() {
                this.userStatus = 0;
                this.onChanged();
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return MessageUserIdUpdateProto.getMessageDescriptor();
            }

            public String getServiceId() {
                Object ref = this.serviceId;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.serviceId = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getServiceIdBytes() {
                Object ref = this.serviceId;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.serviceId = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public String getUserId() {
                Object ref = this.userId;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.userId = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getUserIdBytes() {
                Object ref = this.userId;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.userId = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public int getUserStatus() {
                return this.userStatus;
            }

            public MessageUserIdUpdateInfo getDefaultInstanceForType() {
                return MessageUserIdUpdateInfo.getDefaultInstance();
            }

            public MessageUserIdUpdateInfoBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                MessageUserIdUpdateInfo parsedMessage = null;

                try {
                    parsedMessage = (MessageUserIdUpdateInfo) MessageUserIdUpdateInfo.getParserInstance().parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (MessageUserIdUpdateInfo) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        this.mergeInfo(parsedMessage);
                    }

                }

                return this;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return MessageUserIdUpdateProto.getFieldAccessorTable().ensureFieldAccessorsInitialized(MessageUserIdUpdateInfo.class, MessageUserIdUpdateInfoBuilder.class);
            }

            public final boolean isInitialized() {
                return true;
            }

            public MessageUserIdUpdateInfoBuilder mergeFrom(Message other) {
                if (other instanceof MessageUserIdUpdateInfo) {
                    return this.mergeInfo((MessageUserIdUpdateInfo) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public MessageUserIdUpdateInfoBuilder mergeInfo(MessageUserIdUpdateInfo other) {
                if (other == MessageUserIdUpdateInfo.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getUserId().isEmpty()) {
                        this.userId = MessageUserIdUpdateInfo.getUserIdRaw(other);
                        this.onChanged();
                    }

                    if (!other.getServiceId().isEmpty()) {
                        this.serviceId = MessageUserIdUpdateInfo.getServiceIdRaw(other);
                        this.onChanged();
                    }

                    if (other.getUserStatus() != 0) {
                        this.setUserStatus(other.getUserStatus());
                    }

                    this.onChanged();
                    return this;
                }
            }

            public final MessageUserIdUpdateInfoBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }

            public MessageUserIdUpdateInfoBuilder setServiceId(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.serviceId = value;
                    this.onChanged();
                    return this;
                }
            }

            public MessageUserIdUpdateInfoBuilder setServiceIdBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.serviceId = value;
                    this.onChanged();
                    return this;
                }
            }

            public final MessageUserIdUpdateInfoBuilder setUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }

            public MessageUserIdUpdateInfoBuilder setUserId(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.userId = value;
                    this.onChanged();
                    return this;
                }
            }

            public MessageUserIdUpdateInfoBuilder setUserIdBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.userId = value;
                    this.onChanged();
                    return this;
                }
            }

            public MessageUserIdUpdateInfoBuilder setUserStatus(int value) {
                this.userStatus = value;
                this.onChanged();
                return this;
            }
        }
    }

    public interface MessageUserIdUpdateInfoOrBuilder extends MessageOrBuilder {
        String getServiceId();

        ByteString getServiceIdBytes();

        String getUserId();

        ByteString getUserIdBytes();

        int getUserStatus();
    }
}
