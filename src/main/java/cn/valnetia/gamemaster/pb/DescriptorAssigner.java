package cn.valnetia.gamemaster.pb;

import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.ExtensionRegistry;

/**
 * Hands Proto its file descriptor once protobuf has built it; the file registers no extensions.
 */
final class DescriptorAssigner implements FileDescriptor.InternalDescriptorAssigner {

    @Override
    public ExtensionRegistry assignDescriptors(FileDescriptor root) {
        Proto.descriptor = root;
        return null;
    }
}
