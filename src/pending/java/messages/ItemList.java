/*
 * A protobuf-lite message holding a single repeated field of Item messages under field number 1.
 * Its Builder gathers items copy-on-write, using bit 0 of bitField0 to record whether it owns a
 * mutable list, and buildPartial freezes that list into the message. Parsing runs through the
 * stream constructor, which reads tag 10 entries as items and keeps any other field as raw unknown
 * bytes that are written back on serialization. The serialized size is memoized, and g fills it
 * before writing.
 */
package messages;

import cs.AbstractParser;
import cs.ByteString;
import cs.CodedInputStream;
import cs.CodedOutputStream;
import cs.ExtensionRegistryLite;
import cs.GeneratedMessageLite;
import cs.InvalidProtocolBufferException;
import cs.Parser;
import cs.r_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItemList extends GeneratedMessageLite
        implements r_2 {
    // Use ItemList.newBuilder() to construct.
    private ItemList(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the default instance, whose items are set by initFields.
     */
    private ItemList(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    private static final ItemList defaultInstance;

    static {
        defaultInstance = new ItemList(true);
        defaultInstance.initFields();
    }

    public static ItemList getDefaultInstance() {
        return defaultInstance;
    }
    private void initFields() {
        items = Collections.emptyList();
    }
    public static final class Builder extends
            GeneratedMessageLite.Builder<ItemList, Builder>
            implements r_2 {
        // Construct using messages.ItemList.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
        }

        private static Builder create() {
            return new Builder();
        }

        public Builder clone() {
            // buildPartial freezes this builder's list, so the clone first shares it and copies
            // only on its next change.
            return create().s(buildPartial());
        }

        public ItemList build() {
            ItemList result = buildPartial();
            // f() in this class always returns true, so build never throws here.
            if (!result.f()) {
                throw cs.a_2.a_3.o(result);
            }
            return result;
        }

        public ItemList buildPartial() {
            ItemList result = new ItemList(this);
            // Freezing the list and clearing the bit makes any later change to this builder copy
            // the list instead of altering the built message.
            if (((bitField0 & 0x00000001) == 0x00000001)) {
                items = Collections.unmodifiableList(items);
                bitField0 = (bitField0 & ~0x00000001);
            }
            result.items = items;
            return result;
        }

        @Override
        public Builder s(ItemList other) {
            if (other == ItemList.getDefaultInstance()) return this;
            if (!other.items.isEmpty()) {
                // An empty builder shares the other message's frozen list without copying; e.g.
                // merging 3 items, then 2 more, copies the 3 into a new ArrayList and gives 5.
                if (items.isEmpty()) {
                    items = other.items;
                    bitField0 = (bitField0 & ~0x00000001);
                } else {
                    ensureItemsIsMutable();
                    items.addAll(other.items);
                }
            }
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        @Override
        public Builder M(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            ItemList parsedMessage = null;
            try {
                // If parsing fails, the partly read message is still merged in the finally block
                // before the error is rethrown.
                parsedMessage = ItemList.parser.d(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ItemList) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    s(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Bit 0 set means items is a private ArrayList this builder may change in place.
         */
        private int bitField0;

        // repeated Item items = 1;
        private List<Item> items =
                Collections.emptyList();

        private void ensureItemsIsMutable() {
            if (!((bitField0 & 0x00000001) == 0x00000001)) {
                items = new ArrayList<Item>(items);
                bitField0 |= 0x00000001;
            }
        }
    }

    public static ItemList.Builder newBuilder() { return ItemList.Builder.create(); }
    @Override
    public ItemList.Builder d() { return newBuilder(); }
    public static ItemList.Builder newBuilderFrom(ItemList prototype) {
        return newBuilder().s(prototype);
    }
    @Override
    public ItemList.Builder b() { return newBuilderFrom(this); }

    public static Parser<ItemList> parser = new AbstractParser<ItemList>() {
        public ItemList d(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ItemList(input, extensionRegistry);
        }
    };

    /**
     * -1 means the size has not been computed yet.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public Parser<ItemList> e() {
        return parser;
    }

    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean f() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }
    @Override
    public void g(CodedOutputStream output)
            throws IOException {
        // Computing the size first caches the lengths that writeMessage needs for each nested
        // item.
        c();
        for (int i = 0; i < items.size(); i++) {
            output.writeMessage(1, items.get(i));
        }
        // Unknown fields are written back after the items, so fields this class does not read
        // survive a round trip.
        output.writeRawBytes(unknownFields);
    }

    @Override
    public int c() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < items.size(); i++) {
            // Each item adds its tag, its length prefix and its own size.
            size += CodedOutputStream
                    .computeMessageSize(1, items.get(i));
        }
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }
    private ItemList(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        initFields();
        int mutable_bitField0_ = 0;
        ByteString.Output unknownFields =
                ByteString.newOutput();
        // Bytes of unrecognized fields are copied through this stream into unknownFields.
        CodedOutputStream output = CodedOutputStream.newInstance(
                unknownFields, 1);
        boolean done = false;
        try {
            while (!done) {
                int tag = input.readTag();
                // Tag 0 is end of input; tag 10 is field 1 with length-delimited wire type (1 << 3
                // | 2); parseUnknownField returning false ends the loop.
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        if (!parseUnknownField(input, output,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // The list is allocated only on the first item, so a message without items
                        // keeps the empty list from initFields.
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            items = new ArrayList<Item>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        items.add(input.readMessage(Item.parser, extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Errors carry the partly parsed message so callers such as Builder.M can still merge
            // it.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // The finally block runs on failure too, so items is frozen and the final
            // unknownFields field is always assigned.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                items = Collections.unmodifiableList(items);
            }
            try {
                // A flush error is ignored; the collected bytes are still stored by the inner
                // finally.
                output.flush();
            } catch (IOException e) {
            } finally {
                this.unknownFields = unknownFields.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    /**
     * The list returned is the empty list or an unmodifiable one.
     */
    public List<Item> getItemList() {
        return items;
    }
    public int getItemCount() { return items.size(); }
    // repeated Item items = 1;
    private List<Item> items;

    private final ByteString unknownFields;
}
