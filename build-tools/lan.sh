# Sourced by build-tools/test and build-tools/start: a private two-host LAN on this machine, a
# phone and a device, each a network namespace, joined by a veth pair. The phone's end is named
# wlan0, as the app looks for its Wi-Fi address there. Nothing in them reaches any other address.
LAN_PHONE=sts-phone-$$
LAN_DEVICE=sts-device-$$
LAN_PHONE_IP=192.168.213.1
LAN_DEVICE_IP=192.168.213.2

lan_up() {
    need=()
    command -v ip >/dev/null || need+=(iproute2)
    command -v aapt >/dev/null || need+=(aapt)
    [ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
    if [ ${#need[@]} -gt 0 ]; then
        apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
    fi
    trap lan_down EXIT
    ip netns add "$LAN_PHONE"
    ip netns add "$LAN_DEVICE"
    ip link add "stsp$$" type veth peer name "stsd$$"
    ip link set "stsp$$" netns "$LAN_PHONE"
    ip link set "stsd$$" netns "$LAN_DEVICE"
    ip -n "$LAN_PHONE" link set "stsp$$" name wlan0
    ip -n "$LAN_DEVICE" link set "stsd$$" name eth0
    ip -n "$LAN_PHONE" addr add "$LAN_PHONE_IP/24" dev wlan0
    ip -n "$LAN_DEVICE" addr add "$LAN_DEVICE_IP/24" dev eth0
    for ns in "$LAN_PHONE" "$LAN_DEVICE"; do
        ip -n "$ns" link set lo up
    done
    ip -n "$LAN_PHONE" link set wlan0 up
    ip -n "$LAN_DEVICE" link set eth0 up
}

lan_down() {
    ip netns pids "$LAN_DEVICE" 2>/dev/null | xargs -r kill 2>/dev/null
    ip netns pids "$LAN_PHONE" 2>/dev/null | xargs -r kill 2>/dev/null
    ip netns del "$LAN_PHONE" 2>/dev/null
    ip netns del "$LAN_DEVICE" 2>/dev/null
    return 0
}
