// Stand-in for the private ad/config SDK com.androidx.* (not AndroidX, not served): an ad slot entry.
package com.androidx.basis

class BasisEntry(val pid: String)
