package parcel

/**
 * The client that ClientFactory hands out.
 */
interface ChannelRepository
