{"color":"e67e22c0","size":96}
