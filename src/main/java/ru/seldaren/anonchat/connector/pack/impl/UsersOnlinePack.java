/*
 * Declares a pack with an empty request and a Response whose only value, count, sits in PackField
 * slot 1.
 */
package ru.seldaren.anonchat.connector.pack.impl;

import unnamed.BasePack;
import unnamed.EmptyMessage;
import unnamed.PackField;
import unnamed.PackInput;
import unnamed.Payload;
import unnamed.ToStringNumbers;

/**
 * Incoming-only pack with the number of users online.
 */
public final class UsersOnlinePack extends BasePack<EmptyMessage, UsersOnlinePack.Response> {

    public static class Response extends Payload {

        @PackField(1)
        private int count;

        public Response() {}

        public final int getCount()
        {
            return count;
        }

        @Override
        public final String toString()
        {
            // Produces Response{count=N} through ToStringNumbers rather than string concatenation.
            return ToStringNumbers.appendAndClose(new StringBuilder("Response{count="), count, '}');
        }
    }

    public UsersOnlinePack(PackInput packInput)
    {
        super(packInput);
        // Sets the inherited response to a fresh Response, whose count reads 0 until a value is
        // stored in it.
        response = new Response();
    }
}
