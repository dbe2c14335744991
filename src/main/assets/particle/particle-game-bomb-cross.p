{"color":"f1c40fc0","size":96}
