// Stand-in for the Apollo API: a client's answer to a transfer request.
package com.lunarclient.apollo.module.transfer;

public record TransferResponse(Status getStatus) {

    public enum Status {
        ACCEPTED,
        REJECTED
    }
}
