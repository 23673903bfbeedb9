// Stand-in for the Expo modules runtime's records, which it fills from JavaScript objects.
package expo.modules.kotlin.records

interface Record

annotation class Field
